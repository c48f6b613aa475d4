// A stand-in for the board's platform library (com.norletor.commonframework), which can't be
// had here: the board's shared file folders, under external storage unless the platform settings
// store names others.
package com.norletor.commonframework;

import android.os.Environment;

import com.norletor.platformstandin.PlatformSettings;

import java.io.File;

public final class SMARTDirs {
    private SMARTDirs() {
    }

    public static String getSMARTSharedFilesDir() {
        return dir("dirs.shared", "Public Files");
    }

    public static String getSMARTBoardFilesDir() {
        return dir("dirs.board", "Board Files");
    }

    private static String dir(String key, String name) {
        File dir = new File(PlatformSettings.get(key, new File(Environment.getExternalStorageDirectory(), name).getPath()));
        dir.mkdirs();
        return dir.getPath();
    }
}
