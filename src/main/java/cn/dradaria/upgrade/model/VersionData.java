/*
 * Holds the result of an upgrade check: whether an update exists, its version, description,
 * download URL, checksums, version codes, force and silent flags and file size. It implements
 * Parcelable, so instances can be passed between Android components. writeToParcel and the Parcel
 * constructor must read and write the same fields in the same order, because a Parcel has no field
 * names. VersionDataParser fills instances from the server JSON.
 */
package cn.dradaria.upgrade.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionData implements Parcelable {
	/**
	 * Defaults matter: when the server omits a field, the parser leaves false, null or zero here.
	 */
	private boolean mUpdate = false;//是否有更新
	private String mUpgradeTime;//升级时间
	private String mVersion;//版本
	private String mUpgradeContent;//升级内容
	private String mApkUrl;
	private String mCheckSumNew;
	private String mFromVersionCode;
	private String mToVersionCode;
	private boolean mIsForce = false;
	private String mCheckSumPatch;
	private long mFileSize = 0;
	private String mPackageName;
	
	private int silentFlag;
	
	/**
	 * Android looks up this public static field by name to rebuild instances; createFromParcel
	 * delegates to the Parcel constructor below.
	 */
	public static final Parcelable.Creator<VersionData> CREATOR = new Parcelable.Creator<VersionData>() {  
	        @Override  
	        public VersionData createFromParcel(Parcel source) {  
	            return new VersionData(source);  
	        }  
	  
	        @Override  
	        public VersionData[] newArray(int size) {  
	            return new VersionData[size];  
	        }  
	    };
	public VersionData() {};
	    /**
	     * Reads the fields in exactly the order writeToParcel writes them: the update int, seven
	     * strings, the force int, the patch checksum, the size as a long, then the silent flag.
	     * Adding or moving a field on one side only shifts every later read onto the wrong value.
	     */
	    public VersionData(Parcel src) {
	    	int isUpdate = src.readInt();
	    	// Any nonzero int counts as true, although writeToParcel writes only 1 or 0.
	    	if (isUpdate != 0) {
	    		mUpdate = true;
			}else {
				mUpdate = false;
			}
	    	mUpgradeTime = src.readString();
	    	mVersion = src.readString();
	    	mUpgradeContent = src.readString();
	    	mApkUrl = src.readString();
	    	mCheckSumNew = src.readString();
	    	mFromVersionCode = src.readString();
	    	mToVersionCode = src.readString();
	    	int isForce = src.readInt();
	    	if (isForce != 0) {
	    		mIsForce = true;
			}else {
				mIsForce = false;
			}
	    	mCheckSumPatch = src.readString();
	    	mFileSize = src.readLong();
	    	silentFlag = src.readInt();
	    }
	    
	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	    	// Booleans are written as ints (1 or 0) and turned back into booleans by the
	    	// constructor.
	    	if (mUpdate) {
	    		dest.writeInt(1);
			}else {
				dest.writeInt(0);
			}
	    	dest.writeString(mUpgradeTime);
	    	dest.writeString(mVersion);
	    	dest.writeString(mUpgradeContent);
	    	dest.writeString(mApkUrl);
	    	dest.writeString(mCheckSumNew);
	    	dest.writeString(mFromVersionCode);
	    	dest.writeString(mToVersionCode);
	    	if (mIsForce) {
	    		dest.writeInt(1);
			}else {
				dest.writeInt(0);
			}
	    	dest.writeString(mCheckSumPatch);
	    	dest.writeLong(mFileSize);
	    	dest.writeInt(silentFlag);
	    }
	    
	public boolean isUpdate() {
		return mUpdate;
	}
	public void setUpdate(boolean mUpdate) {
		this.mUpdate = mUpdate;
	}
	public String getUpgradeTime() {
		return mUpgradeTime;
	}
	public void setUpgradeTime(String mUpgradeTime) {
		this.mUpgradeTime = mUpgradeTime;
	}
	public String getVersion() {
		return mVersion;
	}
	public void setVersion(String mVersion) {
		this.mVersion = mVersion;
	}
	public String getUpgradeContent() {
		return mUpgradeContent;
	}
	public void setUpgradeContent(String mUpgradeContent) {
		this.mUpgradeContent = mUpgradeContent;
	}
	public String getApkUrl() {
		return mApkUrl;
	}
	public void setApkUrl(String mApkUrl) {
		this.mApkUrl = mApkUrl;
	}
	public String getCheckSumNew() {
		return mCheckSumNew;
	}
	public void setCheckSumNew(String mCheckSumNew) {
		this.mCheckSumNew = mCheckSumNew;
	}
	public String getFromVersionCode() {
		return mFromVersionCode;
	}
	public void setFromVersionCode(String mFromVersionCode) {
		this.mFromVersionCode = mFromVersionCode;
	}
	public String getToVersionCode() {
		return mToVersionCode;
	}
	public void setToVersionCode(String mToVersionCode) {
		this.mToVersionCode = mToVersionCode;
	}
	public boolean isForce() {
		return mIsForce;
	}
	public void setIsForce(boolean mIsForce) {
		this.mIsForce = mIsForce;
	}
	public String getCheckSumPatch() {
		return mCheckSumPatch;
	}
	public void setCheckSumPatch(String mCheckSumPatch) {
		this.mCheckSumPatch = mCheckSumPatch;
	}
	
	public int getSilentFlag() {
		return silentFlag;
	}

	public void setSilentFlag(int silentFlag) {
		this.silentFlag = silentFlag;
	}

	public void setFileSize(long fileSize) {
		this.mFileSize = fileSize;
	}
	public long getFileSize() {
		return mFileSize;
	}
	
	/**
	 * Returns 0 because none of the fields hold file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}
	@Override
	public String toString() {
		// Shows only the version codes, version and silent flag, which is enough to tell upgrade
		// results apart in logs.
		return "fromVer:"+mFromVersionCode+" toVer:"+mToVersionCode+" mVersion:"+mVersion+" silentFlag:"+silentFlag;
	}

}
