/*
 * Declares an empty final class that has no members or behaviour.
 */
package com.norletor.wmb.messagingbus.util;

public final class DSPathUtility$$ExternalSyntheticBackport0 {}
