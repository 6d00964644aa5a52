/*
 * Holds the download, install and notification options for an update and carries them between
 * components as a Parcelable. A caller sets values on the nested Builder, then passes it to the
 * static Builder.getConfiguration, which copies them into a new instance; after that the outer
 * class exposes getters and only two setters. writeToParcel and the Parcel constructor must handle
 * the eleven fields in the same order and with the same types, or every field after the first
 * mismatch is read from the wrong bytes.
 */
package cn.dradaria.upgrade.api;

import android.os.Parcel;
import android.os.Parcelable;

public class NubiaUpdateConfiguration implements Parcelable {
    private boolean slientDownload;
    private boolean slientInstaller;
    private boolean showNotification;
    private String appName;
    /**
     * The -1 default matches Builder.mIconId, so it survives getConfiguration unless setIcon was
     * called.
     */
    private int iconId = -1;
    private boolean allowMobileNetwork;
    private String mNotificationTitle;
    private String mNotificationContent = "";
    private String mDownloadPath;
    /**
     * The -1 default matches Builder.mDownLoadStorageLimit and is kept unless setStorageLimit is
     * called.
     */
    private long mDownloadStorageLimit = -1;
    /**
     * The 1000 default matches Builder.mNotificationUpdateOffset and is kept unless
     * setNotificationUpdateOffset is called.
     */
    private long mNotificationUpdateOffset = 1000;

    /**
     * An instance made here directly has showNotification false, while one from Builder gets true
     * unless setShowNotification(false) is called.
     */
    public NubiaUpdateConfiguration() {
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }

    public long getDownloadStorageLimit() {
        return mDownloadStorageLimit;
    }

    public long getNotificationUpdateOffset() {
        return mNotificationUpdateOffset;
    }

    public void setSlientDownload(boolean slientDownload) {
        this.slientDownload = slientDownload;
    }

    public void setSlientInstaller(boolean slientInstaller) {
        this.slientInstaller = slientInstaller;
    }

    public int getIconId() {
        return iconId;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isSlientDownload() {

        return slientDownload;
    }

    public boolean isSlientInstaller() {
        return slientInstaller;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public boolean isAllowMobileNetwork() {
        return allowMobileNetwork;
    }

    public String getNotificationTitle() {
        return mNotificationTitle;
    }

    public String getNotificationContent() {
        return mNotificationContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as one byte each, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.slientDownload ? (byte) 1 : (byte) 0);
        dest.writeByte(this.slientInstaller ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showNotification ? (byte) 1 : (byte) 0);
        // writeString accepts null, and readString then gives null back, so unset strings such as
        // appName survive the round trip.
        dest.writeString(this.appName);
        dest.writeInt(this.iconId);
        dest.writeByte((byte) (this.allowMobileNetwork ? 1 : 0));
        dest.writeString(this.mNotificationTitle);
        dest.writeString(mNotificationContent);
        dest.writeString(mDownloadPath);
        dest.writeLong(mDownloadStorageLimit);
        dest.writeLong(mNotificationUpdateOffset);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them: three booleans, appName,
     * iconId, allowMobileNetwork, then the title, content and path strings, then the two longs.
     */
    protected NubiaUpdateConfiguration(Parcel in) {
        this.slientDownload = in.readByte() != 0;
        this.slientInstaller = in.readByte() != 0;
        this.showNotification = in.readByte() != 0;
        this.appName = in.readString();
        this.iconId = in.readInt();
        this.allowMobileNetwork = in.readByte() != 0;
        this.mNotificationTitle = in.readString();
        this.mNotificationContent = in.readString();
        this.mDownloadPath = in.readString();
        this.mDownloadStorageLimit = in.readLong();
        this.mNotificationUpdateOffset = in.readLong();

    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances on the
     * receiving side; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<NubiaUpdateConfiguration> CREATOR = new Parcelable
            .Creator<NubiaUpdateConfiguration>() {
        @Override
        public NubiaUpdateConfiguration createFromParcel(Parcel source) {
            return new NubiaUpdateConfiguration(source);
        }

        @Override
        public NubiaUpdateConfiguration[] newArray(int size) {
            return new NubiaUpdateConfiguration[size];
        }
    };

    /**
     * Every field is public and starts at the same default the outer class uses, except
     * mShowNotification, which starts true; each setter returns this so calls can be chained.
     */
    public static class Builder {
        public boolean mSlientInstall = false;
        public boolean mSlientDownload = false;
        public boolean mShowNotification = true;
        public int mIconId = -1;
        public String mAppName;
        public boolean mAllowMobileNetwork;
        public String mNotificationTitle;
        public String mNotificationContent = "";
        public String mDownloadPath;
        public long mDownLoadStorageLimit = -1;
        public long mNotificationUpdateOffset = 1000;
        public int mVersionCode;
        public String mPackageName;

        public Builder setSlientInstall(boolean slient) {
            mSlientInstall = slient;
            return this;
        }

        public Builder setShowNotification(boolean show) {
            mShowNotification = show;
            return this;
        }

        public Builder setSlientDownload(boolean slient) {
            mSlientDownload = slient;
            return this;
        }

        public Builder setAppName(String name) {
            mAppName = name;
            return this;
        }

        public Builder setIcon(int id) {
            mIconId = id;
            return this;
        }

        public Builder setAllowMobileNetwork(boolean allow) {
            mAllowMobileNetwork = allow;
            return this;
        }

        public Builder setNotificationTitle(String title) {
            mNotificationTitle = title;
            return this;
        }

        public Builder setNotificationContent(String content) {
            mNotificationContent = content;
            return this;
        }

        public Builder setNotificationUpdateOffset(long offset) {
            mNotificationUpdateOffset = offset;
            return this;
        }

        public Builder setDownloadPath(String path) {
            mDownloadPath = path;
            return this;
        }

        public Builder setStorageLimit(long limit) {
            mDownLoadStorageLimit = limit;
            return this;
        }

        /**
         * Copies the builder's values field by field into a fresh instance, so later changes to
         * the builder do not alter a configuration already obtained, and one builder can produce
         * several configurations.
         */
        public static NubiaUpdateConfiguration getConfiguration(Builder builder) {
            NubiaUpdateConfiguration info = new NubiaUpdateConfiguration();
            info.slientInstaller = builder.mSlientInstall;
            info.slientDownload = builder.mSlientDownload;
            info.showNotification = builder.mShowNotification;
            info.appName = builder.mAppName;
            info.iconId = builder.mIconId;
            info.allowMobileNetwork = builder.mAllowMobileNetwork;
            info.mNotificationTitle = builder.mNotificationTitle;
            info.mDownloadPath = builder.mDownloadPath;
            info.mDownloadStorageLimit = builder.mDownLoadStorageLimit;
            info.mNotificationContent = builder.mNotificationContent;
            info.mNotificationUpdateOffset = builder.mNotificationUpdateOffset;
            return info;
        }
    }

}
