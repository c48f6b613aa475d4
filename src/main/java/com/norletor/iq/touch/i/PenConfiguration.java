/*
 * Moves four int settings across a Parcel. writeToParcel writes them, and the private constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package com.norletor.iq.touch.i;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One pen tray slot's configuration as the touch service sends it.
 */
public class PenConfiguration implements Parcelable {
    public int iPenStyle;
    public int iLineThickness;
    public int iLineColour;
    public int iLedColour;

    public PenConfiguration() {
    }

    /**
     * The read order must match writeToParcel exactly: swapping two reads would put, say, the line
     * colour into iLineThickness.
     */
    private PenConfiguration(Parcel in) {
        iPenStyle = in.readInt();
        iLineThickness = in.readInt();
        iLineColour = in.readInt();
        iLedColour = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero, since the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iPenStyle);
        dest.writeInt(iLineThickness);
        dest.writeInt(iLineColour);
        dest.writeInt(iLedColour);
    }

    public static final Creator<PenConfiguration> CREATOR = new Creator<PenConfiguration>() {
        @Override
        public PenConfiguration createFromParcel(Parcel in) {
            return new PenConfiguration(in);
        }

        @Override
        public PenConfiguration[] newArray(int size) {
            return new PenConfiguration[size];
        }
    };
}
