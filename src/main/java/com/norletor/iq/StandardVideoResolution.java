/*
 * Maps standard video modes between display names, text aliases and AvSignal values. Each constant
 * holds a UI name and a long that number() returns and signal() wraps in a new AvSignal. withName
 * resolves text through an ordered chain of alias checks, and of resolves an AvSignal by its
 * width, height and refresh rate. The two differ when nothing matches: withName gives NONE and of
 * gives null.
 */
package com.norletor.iq;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum StandardVideoResolution {
    NONE("", 0L),
    _8K("8K", 36028816685538816L),
    _8K30("8K30", 36028815343361536L),
    _5K("5K", 36028816650146816L),
    _4K("4K", 36028816650145536L),
    _4K30("4K30", 36028815307968256L),
    FHD("FHD", 36028816632448896L),
    _1080p30("1080p30", 36028815290271616L),
    HD("HD", 36028816626550016L),
    SD("SD", 19603653328L),
    VGA("VGA", 19603653248L),
    SVGA("SVGA", 19605619488L),
    XGA("XGA", 19608372224L),
    FWXGA("FWXGA", 19608372560L);

    private String mName;
    private long mNumber;

    /**
     * Unmodifiable list of five constants, kept in the order given here.
     */
    public static final List<StandardVideoResolution> ALL_16_BY_9_FORMATS;
    static {
        ALL_16_BY_9_FORMATS = Collections.unmodifiableList(Arrays.asList(FHD, _4K, _8K, HD, SD));
    }

    /**
     * Checks run top to bottom and the first alias that matches wins, so the 30 Hz names such as
     * 8K30 are tried before the wider 8K group; any name left unmatched gives NONE.
     */
    public static StandardVideoResolution withName(CharSequence name) {
        // When Strings.isNothing reports the name, NONE is returned without trying any alias.
        if (Strings.isNothing(name)) {
            return NONE;
        }
        if (Strings.matches(name, "8K30", "7680x4320p30")) {
            return _8K30;
        } else if (Strings.matches(name, "8K", "8K60", "4320p", "8KUHD", "7680x4320", "7680x4320p60")) {
            return _8K;
        } else if (Strings.matches(name, "5K", "5K60", "5120x2160", "5120x2160p60")) {
            return _5K;
        } else if (Strings.matches(name, "4K30", "3840x2160p30")) {
            return _4K30;
        } else if (Strings.matches(name, "4K", "4K60", "2160p", "UHD", "4KUHD", "3840x2160", "3840x2160p60")) {
            return _4K;
        } else if (Strings.matches(name, "FHD", "1080p", "1920x1080", "1920x1080p60")) {
            return FHD;
        } else if (Strings.matches(name, "1080p30", "1920x1080p30")) {
            return _1080p30;
        } else if (Strings.matches(name, "HD", "1280x720", "720p", "1280x720p60")) {
            return HD;
        } else if (Strings.matches(name, "SD", "720x480", "480p", "720x480p60")) {
            return SD;
        } else if (Strings.matches(name, "VGA", "640x480", "640x480p60")) {
            return VGA;
        } else if (Strings.matches(name, "SVGA", "800x600", "800x600p60")) {
            return SVGA;
        } else if (Strings.matches(name, "XGA", "1024x768", "1024x768p60")) {
            return XGA;
        } else if (Strings.matches(name, "FWXGA", "1366x768", "1366x768p60", "1360x768", "1360x768p60")) {
            return FWXGA;
        }
        return NONE;
    }

    StandardVideoResolution(String name, long number) {
        mName = name;
        mNumber = number;
    }

    /**
     * @return name displays on UI
     */
    public String display() {
        return mName;
    }

    /**
     * @return the encoded signal value, as used by {@link #signal()}
     */
    public long number() {
        return mNumber;
    }
    /**
     * Builds a new AvSignal from the stored number on each call.
     */
    public AvSignal signal() {
        return new AvSignal(mNumber);
    }
    /**
     * Returns null for a null signal and for any size and rate not listed below, never NONE.
     */
    public static StandardVideoResolution of(AvSignal signal) {
        if (signal == null) {
            return null;
        }
        if (signal.width == 7680 && signal.height == 4320) {
            // A rate below 50 Hz gives _8K30, otherwise _8K; for example, 7680x4320 at 30 Hz
            // yields _8K30.
            return signal.refresh.lessThan(RefreshRate._50_Hz) ? _8K30 : _8K;
        } else if (signal.width == 5120 && signal.height == 2160 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return _5K;
        } else if (signal.width == 3840 && signal.height == 2160) {
            return signal.refresh.lessThan(RefreshRate._50_Hz) ? _4K30 : _4K;
        } else if (signal.width == 1920 && signal.height == 1080 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return FHD;
        } else if (signal.width == 1920 && signal.height == 1080 && signal.refresh == RefreshRate._30_Hz) {
            return _1080p30;
        } else if (signal.width == 1280 && signal.height == 720 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return HD;
        } else if (signal.width == 720 && signal.height == 480 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return SD;
        } else if (signal.width == 640 && signal.height == 480 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return VGA;
        } else if (signal.width == 800 && signal.height == 600 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return SVGA;
        } else if (signal.width == 1024 && signal.height == 768 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return XGA;
        } else if ((signal.width == 1366 || signal.width == 1360) && signal.height == 768 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return FWXGA;
        }
        return null;
    }
}
