/*
 * Declares an empty final class with no members or behavior.
 */
package com.norletor.kappiq.utils;

public final class KappUtils$$ExternalSyntheticApiModelOutline0 {}
