/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.norletor.iq.inkaccelerator.proxy;

public final class MarshallingUtils$$ExternalSyntheticApiModelOutline0 {
}
