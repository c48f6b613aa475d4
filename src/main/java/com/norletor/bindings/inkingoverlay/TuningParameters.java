package com.norletor.bindings.inkingoverlay;

/** How wet ink is drawn ahead of the dry ink: when points retire and how the bitmap is offset. */
public class TuningParameters {
    public int _retirePointsAfterVSync = 3;
    public float _horizontalOffset = 0f;
    public float _verticalOffset = 0f;

    public int getRetirePointsAfterVSync() { return _retirePointsAfterVSync; }
    public float getHorizontalOffset() { return _horizontalOffset; }
    public float getVerticalOffset() { return _verticalOffset; }

    public TuningParameters retirePointsAfterVSync(int value) { _retirePointsAfterVSync = value; return this; }
    public TuningParameters horizontalOffset(float value) { _horizontalOffset = value; return this; }
    public TuningParameters verticalOffset(float value) { _verticalOffset = value; return this; }
}
