/*
 * Takes touch events through onTouchEvent and answers queryToolSenseMetadata for a pointer id and
 * tool type. The two metadata subtypes share the base getters and differ only in what getToolSense
 * returns: a ToolSense or a DarwinStamp.
 */
package com.norletor.bindings.whiteboard;

import android.view.MotionEvent;

import com.norletor.boardtoolid.DarwinStamp;
import com.norletor.boardtoolid.PreferredToolColorIndex;
import com.norletor.boardtoolid.ToolSense;
import com.norletor.boardtoolid.ToolType;

import java.util.Optional;

/** What the board's tool sensing says about the tool behind each pointer. */
public interface IToolSenseMetadataProvider {
    interface IToolSenseMetadata {
        ToolType getToolType();
        PreferredToolColorIndex getPreferredToolColorIndex();
        /**
         * Gives the same preferred colour index as an int, beside the enum form above.
         */
        int getPreferredToolColorIndexValue();
        /**
         * Empty when no serial number is available.
         */
        Optional<Long> getToolSerialNumber();
        int getToolSenseFormat();
    }

    interface IKansasToolSenseMetadata extends IToolSenseMetadata {
        ToolSense getToolSense();
    }

    interface IDarwinToolSenseMetadata extends IToolSenseMetadata {
        DarwinStamp getToolSense();
    }

    void onTouchEvent(MotionEvent event);

    /**
     * Takes the tool type as a raw int, while the metadata reports it as a ToolType.
     */
    IToolSenseMetadata queryToolSenseMetadata(int pointerId, int toolType);
}
