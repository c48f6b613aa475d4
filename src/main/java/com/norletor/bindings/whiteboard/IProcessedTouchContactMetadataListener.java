package com.norletor.bindings.whiteboard;

/** Told how the workspace processed each touch contact (inking, manipulating, ...). */
public interface IProcessedTouchContactMetadataListener {
    void onProcessedTouchContactMetadata(int pointerId, ProcessedTouchContactMetadata metadata);
}
