// A stand-in for the board's tool-id library (com.norletor.boardtoolid), which can't be had here:
// the identity of a tool (its type and pen-tray colour slot, and a serial number where known).
package com.norletor.boardtoolid;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;
import java.util.Optional;

public class ToolID implements Parcelable {
    private final ToolType toolType;
    private final PreferredToolColorIndex preferredToolColorIndex;
    private final Long toolSerialNumber;

    public ToolID(ToolType toolType, PreferredToolColorIndex preferredToolColorIndex) {
        this(toolType, preferredToolColorIndex, null);
    }

    public ToolID(ToolType toolType, PreferredToolColorIndex preferredToolColorIndex, long toolSerialNumber) {
        this(toolType, preferredToolColorIndex, Long.valueOf(toolSerialNumber));
    }

    private ToolID(ToolType toolType, PreferredToolColorIndex preferredToolColorIndex, Long toolSerialNumber) {
        this.toolType = toolType;
        this.preferredToolColorIndex = preferredToolColorIndex;
        this.toolSerialNumber = toolSerialNumber;
    }

    public ToolType getToolType() {
        return toolType;
    }

    public PreferredToolColorIndex getPreferredToolColorIndex() {
        return preferredToolColorIndex;
    }

    public Optional<Long> getToolSerialNumber() {
        return Optional.ofNullable(toolSerialNumber);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ToolID)) {
            return false;
        }
        ToolID other = (ToolID) o;
        return toolType == other.toolType && preferredToolColorIndex == other.preferredToolColorIndex
                && Objects.equals(toolSerialNumber, other.toolSerialNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(toolType, preferredToolColorIndex, toolSerialNumber);
    }

    @Override
    public String toString() {
        return "ToolID{" + toolType + ", " + preferredToolColorIndex + (toolSerialNumber != null ? ", " + toolSerialNumber : "") + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(toolType.getValue());
        dest.writeInt(preferredToolColorIndex.getValue());
        dest.writeValue(toolSerialNumber);
    }

    public static final Creator<ToolID> CREATOR = new Creator<ToolID>() {
        @Override
        public ToolID createFromParcel(Parcel in) {
            return new ToolID(ToolType.parseInt(in.readInt()), PreferredToolColorIndex.parseInt(in.readInt()),
                    (Long) in.readValue(Long.class.getClassLoader()));
        }

        @Override
        public ToolID[] newArray(int size) {
            return new ToolID[size];
        }
    };
}
