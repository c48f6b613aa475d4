// Part of the board's handwriting recognition library (com.norletor.commonframework
// .handwritingrecognition), which can't be had here: one language's assets as the handwriting
// service lists them.
package com.norletor.commonframework.handwritingrecognition;

import android.os.Parcel;
import android.os.Parcelable;

public class LocaleStatus implements Parcelable {
    private final String locale;
    private final String path;
    private final Long size;
    private final boolean current;
    private final InstallationStatus installationStatus;

    public LocaleStatus(String locale, String path, Long size, boolean current, InstallationStatus installationStatus) {
        this.locale = locale;
        this.path = path;
        this.size = size;
        this.current = current;
        this.installationStatus = installationStatus;
    }

    public String getLocale() {
        return locale;
    }

    /** The installed assets' folder, or null when not installed. */
    public String getPath() {
        return path;
    }

    public Long getSize() {
        return size;
    }

    public boolean isCurrent() {
        return current;
    }

    public InstallationStatus getInstallationStatus() {
        return installationStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locale);
        dest.writeString(path);
        dest.writeValue(size);
        dest.writeInt(current ? 1 : 0);
        dest.writeString(installationStatus.name());
    }

    public static final Creator<LocaleStatus> CREATOR = new Creator<LocaleStatus>() {
        @Override
        public LocaleStatus createFromParcel(Parcel in) {
            return new LocaleStatus(in.readString(), in.readString(), (Long) in.readValue(Long.class.getClassLoader()),
                    in.readInt() != 0, InstallationStatus.valueOf(in.readString()));
        }

        @Override
        public LocaleStatus[] newArray(int size) {
            return new LocaleStatus[size];
        }
    };

    @Override
    public String toString() {
        return "LocaleStatus{" + locale + ", " + installationStatus + (current ? ", current" : "") + '}';
    }
}
