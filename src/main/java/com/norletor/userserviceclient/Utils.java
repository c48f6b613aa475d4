package com.norletor.userserviceclient;

import java.time.LocalDate;

public final class Utils {
    private Utils() {
    }

    /**
     * True when the ISO date (yyyy-MM-dd) lies before today. A missing date never expires; a
     * malformed one throws.
     */
    public static boolean isDateExpired(String expiryDate) {
        if (expiryDate == null || expiryDate.isEmpty()) {
            return false;
        }
        return LocalDate.parse(expiryDate).isBefore(LocalDate.now());
    }
}
