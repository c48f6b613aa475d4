package com.norletor.bindings.whiteboard;

import java.io.InputStream;

/** The images that the engine itself ships, by their id (a lower-case UUID string). */
public interface IImageAssetRepository {
    interface Entry {
        String getFileName();
    }

    /** Null when the repository holds no image of that id. */
    Entry getEntry(String id);

    /** Null when the repository holds no image of that id. */
    InputStream getInputStream(String id);
}
