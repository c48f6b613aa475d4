/*
 * Installs a bundled asset named regtool into the app's files directory and reports its path. The
 * path is built on first need and cached in the process-wide instance, so getRegToolPath and
 * installRegTool agree on it. installRegTool copies the asset only when no file exists at that
 * path; an existing file is kept as is and counts as success.
 */
package com.renvivex.easinote.accelerator.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsManager {

    private String mInstallPath;

    private AssetsManager() {
    }

    public static AssetsManager getInstance() {
        return AssetsManagerHolder.INSTANCE;
    }

    String getRegToolPath(Context context) {
        ensureRegToolPath(context);
        return mInstallPath;
    }

    boolean installRegTool(Context context) {
        ensureRegToolPath(context);
        File regTool = new File(mInstallPath);
        boolean installRes = true;
        if (!regTool.exists()) {
            installRes = copyAssetsFile(context, "regtool", mInstallPath);
            // Read and execute permissions for all users, and write permission for the owner only,
            // are applied even if the copy failed. Their results are ignored, and only the copy
            // result is returned.
            regTool.setExecutable(true, false);
            regTool.setReadable(true, false);
            regTool.setWritable(true, true);
        }
        return installRes;
    }

    private void ensureRegToolPath(Context context) {
        if (TextUtils.isEmpty(mInstallPath)) {
            // Resolved lazily because a Context is needed; later calls with a different Context
            // keep the first path.
            mInstallPath = context.getFilesDir().getPath() + File.separator + "regtool";
        }
    }

    /**
     * Streams the asset in 1 KB chunks to the destination after creating missing parent
     * directories; returns false if those cannot be made or any I/O fails.
     */
    private boolean copyAssetsFile(Context context, String srcFileName, String dstFilePath) {
        File dstFile = new File(dstFilePath);
        if (!dstFile.getParentFile().exists()) {
            if (!dstFile.getParentFile().mkdirs()) {
                return false;
            }
        }
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open(srcFileName);
            outputStream = new FileOutputStream(dstFile);
            byte[] buffer = new byte[1024];
            int size = 0;
            while (-1 != (size = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, size);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            // The output is closed and the file deleted so no partial copy remains for a later
            // installRegTool to find and skip as already installed.
            Log.e("StubManager", "copyAssetsFile", e);
            closeQuietly(outputStream);
            dstFile.delete();
            return false;
        } finally {
            // Runs on every path, including after the explicit closes, so a read or write failure
            // does not leave either stream open.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return true;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance.
     */
    private static final class AssetsManagerHolder {
        private static final AssetsManager INSTANCE = new AssetsManager();
    }
}
