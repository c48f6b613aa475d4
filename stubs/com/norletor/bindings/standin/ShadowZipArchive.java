// A stand-in for the native zip library behind ZipArchive, which can't be had here: answers its native
// methods with ZipStandIn (java.util.zip).
package com.norletor.bindings.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norletor.bindings.ziparchive.ZipArchive", isInAndroidSdk = false)
public class ShadowZipArchive {
    private static ZipStandIn zip(long handle) {
        return Handles.INSTANCE.get(handle);
    }

    /** 0 when no archive can be at the path. */
    @Implementation
    protected long createArchive(String path) {
        ZipStandIn zip = new ZipStandIn(path);
        return zip.usable() ? Handles.INSTANCE.add(zip) : 0L;
    }

    @Implementation
    protected String listEntries(long handle) {
        return zip(handle).listEntries();
    }

    @Implementation
    protected void extractFile(long handle, String entryName, String destDirPath, String destName) {
        zip(handle).extractFile(entryName, destDirPath, destName);
    }

    @Implementation
    protected void insertFile(long handle, String entryName, String sourcePath) {
        zip(handle).insertFile(entryName, sourcePath);
    }

    @Implementation
    protected void removeFile(long handle, String entryName) {
        zip(handle).removeFile(entryName);
    }

    @Implementation
    protected void close(long handle) {
        Handles.INSTANCE.remove(handle);
    }
}
