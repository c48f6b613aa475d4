package com.norletor.bindings.notebookdocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * Keeps a working directory in step with the notebook file it was extracted from: the directory
 * holds the file's md5, and a directory made from another file (or another version of it) is
 * emptied before use.
 */
public class Md5Synchronizer {
    private static final String MD5_FILE = ".md5";
    private final File _directory;

    public Md5Synchronizer(File directory) {
        _directory = directory;
    }

    public void checkMd5ForFile(File notebookFile) {
        String md5 = md5(notebookFile);
        File marker = new File(_directory, MD5_FILE);
        try {
            if (marker.exists() && md5.equals(new String(Files.readAllBytes(marker.toPath()), StandardCharsets.UTF_8))) {
                return;
            }
            delete(_directory);
            _directory.mkdirs();
            try (FileOutputStream out = new FileOutputStream(marker)) {
                out.write(md5.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to prepare " + _directory, e);
        }
    }

    /** Deletes the directory and everything in it. */
    public static void delete(File directory) {
        if (directory == null || !directory.exists()) return;
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        directory.delete();
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) digest.update(buffer, 0, n);
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return "";
        }
    }
}
