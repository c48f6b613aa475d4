package com.norletor.bindings.inkingoverlay;

import com.norletor.boardtoolid.ToolID;
import com.norletor.bindings.whiteboard.tools.PenProperties;

/** The pen that wet ink of a touch draws with. */
public interface IPenPropertiesProvider {
    PenProperties getPropertiesForToolID(ToolID toolID, float canvasViewScaleFactor, float canvasAspectRatio);
    PenProperties getPropertiesForMotionEventToolType(int motionEventToolType);
    boolean hasPropertiesForMotionEventToolType(int motionEventToolType);
    float getInitialInkThicknessScaler();
}
