package com.download.tr.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import app.download.DownloadTask;

/**
 * Crosses the binder between the status and operator services, so both sides must agree on the
 * field order.
 */
public class DownloadRequestInfo implements Parcelable {

    public String packageName;
    public String url;
    public String savePath;
    public int appId;
    public String uuid;
    public String trFile;

    /**
     * Stores the values as given, with no null checks; readString/writeString accept null.
     */
    public DownloadRequestInfo(String packageName,
                               String url,
                               String savePath,
                               int appId,
                               String uuid,
                               String trFile) {
        this.packageName = packageName;
        this.url = url;
        this.savePath = savePath;
        this.appId = appId;
        this.uuid = uuid;
        this.trFile = trFile;
    }

    /**
     * Missing extras fall back to -1 for the app id and to empty strings for uuid and trFile.
     */
    public DownloadRequestInfo(DownloadTask task) {
        this(task.getFileName(),
                task.getUrl(),
                task.getTargetPath(),
                task.getExtraOrDefault("extra.download.appid", -1),
                task.getExtraOrDefault("download_uuid", ""),
                task.getExtraOrDefault("tr_file", ""));
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Keep both in step when adding a field, or
     * every later value shifts.
     */
    public DownloadRequestInfo(Parcel in) {
        packageName = in.readString();
        url = in.readString();
        savePath = in.readString();
        appId = in.readInt();
        uuid = in.readString();
        trFile = in.readString();
    }

    public static final Creator<DownloadRequestInfo> CREATOR = new Creator<DownloadRequestInfo>() {
        @Override
        public DownloadRequestInfo createFromParcel(Parcel in) {
            return new DownloadRequestInfo(in);
        }

        @Override
        public DownloadRequestInfo[] newArray(int size) {
            return new DownloadRequestInfo[size];
        }
    };

    /**
     * No file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeString(this.url);
        dest.writeString(this.savePath);
        dest.writeInt(this.appId);
        dest.writeString(this.uuid);
        dest.writeString(this.trFile);
    }
}
