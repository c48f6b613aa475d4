package com.norletor.iq.toolexplorer.providers;

import android.util.Size;

import java.util.UUID;

/**
 * A stored stamp graphic: its resource id and, where read, its size in pixels.
 */
public class ImageEntry {
    public UUID resource_uuid;
    public Size dimension;
}
