// The plain settings store behind the board platform's stand-ins (board settings, advanced
// settings, build and system properties, region URLs), which the board itself would hold and
// which can't be had here. Values are strings by key. They start from the file that the system
// property "platform.settings" or the environment variable PLATFORM_SETTINGS names (Java
// properties format), if any; a test or the start command may set them with put().
package com.norletor.platformstandin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public final class PlatformSettings {
    private static final Map<String, String> values = new HashMap<>();
    private static boolean loaded;

    private PlatformSettings() {
    }

    private static void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        String file = System.getProperty("platform.settings", System.getenv("PLATFORM_SETTINGS"));
        if (file == null || file.isEmpty()) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Can't read platform settings " + file, e);
        }
        for (String key : properties.stringPropertyNames()) {
            values.put(key, properties.getProperty(key));
        }
    }

    public static synchronized String get(String key, String defaultValue) {
        load();
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key, null);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        String value = get(key, null);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    /** The keys that have a value. */
    public static synchronized Set<String> keys() {
        load();
        return new TreeSet<>(values.keySet());
    }

    /** Sets a value; null removes it. */
    public static synchronized void put(String key, String value) {
        load();
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
