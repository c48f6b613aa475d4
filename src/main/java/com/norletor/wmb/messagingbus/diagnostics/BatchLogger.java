package com.norletor.wmb.messagingbus.diagnostics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the log messages meant for the server in batches; a batch is handed on once it holds
 * the configured count of messages, or when the configured interval has passed since the last one.
 * No log-collection endpoint is known here, so a full batch is written to the device log under
 * the server's URL.
 */
public final class BatchLogger {
    private static String url;
    private static int logCount = 20;
    private static long intervalMs = 30_000;
    private static long lastUpload = System.currentTimeMillis();
    private static final List<Map<String, String>> batch = new ArrayList<>();

    private BatchLogger() {
    }

    public static Builder with(Context context) {
        return new Builder();
    }

    public static void d(Map<String, String> message) {
        add("debug", message);
    }

    public static void i(Map<String, String> message) {
        add("info", message);
    }

    public static void w(Map<String, String> message) {
        add("warn", message);
    }

    public static void e(Map<String, String> message) {
        add("error", message);
    }

    private static synchronized void add(String level, Map<String, String> message) {
        Map<String, String> entry = new HashMap<>(message);
        entry.put("level", level);
        batch.add(entry);
        long now = System.currentTimeMillis();
        if (batch.size() >= logCount || now - lastUpload >= intervalMs) {
            Log.i("BatchLogger", url + ": " + batch);
            batch.clear();
            lastUpload = now;
        }
    }

    public static final class Builder {
        private String url;
        private int logCount = 20;
        private long intervalSecs = 30;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder uploadIntervalLogCount(int count) {
            this.logCount = count;
            return this;
        }

        public Builder uploadIntervalSecs(long secs) {
            this.intervalSecs = secs;
            return this;
        }

        public void init() {
            synchronized (BatchLogger.class) {
                BatchLogger.url = url;
                BatchLogger.logCount = logCount;
                BatchLogger.intervalMs = intervalSecs * 1000;
            }
        }
    }
}
