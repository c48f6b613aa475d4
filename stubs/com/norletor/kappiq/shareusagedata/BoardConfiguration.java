// A stand-in for the board's usage-data library (com.norletor.kappiq.shareusagedata), which
// can't be had here: the board's build number, hashed so that reports carry no plain board data.
package com.norletor.kappiq.shareusagedata;

import android.content.Context;
import android.os.SMARTBuild;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class BoardConfiguration {
    private BoardConfiguration() {
    }

    public static String getHashedBuildNumber(Context context) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(SMARTBuild.BUILD_VERSION.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
