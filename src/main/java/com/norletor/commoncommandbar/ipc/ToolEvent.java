/*
 * Carries one tool id and its pen properties between processes as a Parcelable. writeToParcel and
 * CREATOR must keep the same field order: tool id first, then properties.
 */
package com.norletor.commoncommandbar.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;

/**
 * A change of one pen tray tool's properties, as the bar service sends it in message 406.
 */
public class ToolEvent implements Parcelable {
    private final ToolID toolID;
    private final PenProperties penProperties;

    public ToolEvent(ToolID toolID, PenProperties penProperties) {
        this.toolID = toolID;
        this.penProperties = penProperties;
    }

    public ToolID getToolID() {
        return toolID;
    }

    public PenProperties getPenProperties() {
        return penProperties;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both fields are written as nested parcelables, in the order createFromParcel reads them;
        // if the orders differed, the properties' bytes would be read as a tool id.
        dest.writeParcelable(toolID, flags);
        dest.writeParcelable(penProperties, flags);
    }

    public static final Creator<ToolEvent> CREATOR = new Creator<ToolEvent>() {
        @Override
        public ToolEvent createFromParcel(Parcel in) {
            // Each read passes its own class's loader, so the nested type can be created when the
            // parcel is read in another process.
            ToolID toolID = in.readParcelable(ToolID.class.getClassLoader());
            PenProperties penProperties = in.readParcelable(PenProperties.class.getClassLoader());
            return new ToolEvent(toolID, penProperties);
        }

        @Override
        public ToolEvent[] newArray(int size) {
            return new ToolEvent[size];
        }
    };

    @Override
    public String toString() {
        return "ToolEvent{" + toolID + ", " + penProperties + '}';
    }
}
