/*
 * Declares an empty final class with no fields or methods in this package.
 */
package com.renvivex.easinote.accelerator.base;

public final class CvtRenderAcceleratorManager$$ExternalSyntheticApiModelOutline0 {}
