/*
 * Declares a public final class with no members.
 */
package com.norletor.wmb.messagingbus.util;

public final class TimeUtility$$ExternalSyntheticApiModelOutline0 {
}
