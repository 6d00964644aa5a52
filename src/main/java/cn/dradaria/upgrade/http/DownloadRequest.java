/*
 * Describes one download job and carries a mutable progress state, and can be passed between
 * components as a Parcelable. The job covers the source URL, the versions, the target directory,
 * the checksums, the patch flag, the size and a storage limit. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, so the two must change together. The state is
 * not parceled, so a request rebuilt from a Parcel starts in PREPARE. HttpDownloadManager reads
 * this state to decide whether a new download may replace the held one.
 */
package cn.dradaria.upgrade.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class DownloadRequest implements Parcelable {

    private String mApkUrl;
    private String mDstVersion;
    private String mFromVersion;
    private String mDownLoadPath;
    private String mAppName;
    private boolean mIsPatch = false;
    private String mCheckSumNew;
    private String mCheckSumPatch;
    private long mFileSize;
    /**
     * -1 is the value when no limit has been set. It is parceled as a long, so it survives a round
     * trip.
     */
    private long mDownloadStorageLimit = -1;

    /**
     * Public and also written through setState. It is not part of the Parcel data.
     */
    public State mState = State.PREPARE;

    public static enum State {
        PREPARE,
        RUNNING,
        PAUSE,
        COMPLETE,
        ERROR
    }

    public static final Creator<DownloadRequest> CREATOR = new Creator<DownloadRequest>() {
        @Override
        public DownloadRequest createFromParcel(Parcel source) {
            return new DownloadRequest(source);
        }

        @Override
        public DownloadRequest[] newArray(int size) {
            return new DownloadRequest[size];
        }
    };

    public DownloadRequest() {

    }

    /**
     * The read order must mirror writeToParcel: seven strings, then the patch flag as an int, then
     * the storage limit and the file size as longs.
     */
    public DownloadRequest(Parcel in) {
        mApkUrl = in.readString();
        mDstVersion = in.readString();
        mFromVersion = in.readString();
        mAppName = in.readString();
        mDownLoadPath = in.readString();
        mCheckSumNew = in.readString();
        mCheckSumPatch = in.readString();
        int isPatch = in.readInt();
        // Any nonzero int reads as true. writeToParcel only ever writes 0 or 1.
        if (isPatch == 0) {
            mIsPatch = false;
        } else {
            mIsPatch = true;
        }
        mDownloadStorageLimit = in.readLong();
        mFileSize = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mApkUrl);
        dest.writeString(mDstVersion);
        dest.writeString(mFromVersion);
        dest.writeString(mAppName);
        dest.writeString(mDownLoadPath);
        dest.writeString(mCheckSumNew);
        // The patch checksum keeps its slot in the string sequence either way. For a non-patch
        // request an empty string takes its place, so the receiver gets "" whatever value was
        // stored.
        if (mIsPatch) {
            dest.writeString(mCheckSumPatch);
            dest.writeInt(1);
        } else {
            dest.writeString("");
            dest.writeInt(0);
        }
        dest.writeLong(mDownloadStorageLimit);
        dest.writeLong(mFileSize);
    }

    public void setStorageLimit(long limitSize) {
        mDownloadStorageLimit = limitSize;
    }

    public long getStorageLimit() {
        return mDownloadStorageLimit;
    }

    public void setCheckSumPatch(String checksumPatch) {
        mCheckSumPatch = checksumPatch;
    }

    public String getCheckSumPatch() {
        return mCheckSumPatch;
    }

    public void setCheckSumNew(String checkSumNew) {
        mCheckSumNew = checkSumNew;
    }

    public String getCheckSumNew() {
        return mCheckSumNew;
    }

    public void setIsPatch(boolean isPatch) {
        mIsPatch = isPatch;
    }

    public boolean getIspatch() {
        return mIsPatch;
    }

    public void setApkUrl(String mApkUrl) {
        this.mApkUrl = mApkUrl;
    }

    public void setDstVersion(String mDstVersion) {
        this.mDstVersion = mDstVersion;
    }

    public String getDstVersion() {
        return mDstVersion;
    }

    public void setFromVersion(String mFromVersion) {
        this.mFromVersion = mFromVersion;
    }

    public String getFromVersion() {
        return mFromVersion;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setDownLoadPath(String mDownLoadPath) {
        this.mDownLoadPath = mDownLoadPath;
    }

    public void setState(State state) {
        mState = state;
    }

    public String getFileName() {
        return null;
    }

    public State getState() {
        return mState;
    }

    public String getUrl() {
        return mApkUrl;
    }

    /**
     * Guarantees a trailing separator so that a file name can be appended directly. For example,
     * "/data/up" becomes "/data/up/", "/data/up/" is returned unchanged, and null stays null.
     */
    public String getDownloadPath() {
        return (mDownLoadPath != null && !mDownLoadPath.endsWith(File.separator)) ? mDownLoadPath + File.separator
                : mDownLoadPath;
    }

    /**
     * The saved file is named after the new-package checksum, so two requests with equal checksums
     * map to the same file name in a given directory.
     */
    public String getSaveFileName() {
        return mCheckSumNew;
    }

}
