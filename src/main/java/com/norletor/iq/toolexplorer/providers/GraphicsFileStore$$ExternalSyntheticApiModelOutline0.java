/*
 * Declares a public final class with no members, so its instances carry no state or behavior.
 */
package com.norletor.iq.toolexplorer.providers;

public final class GraphicsFileStore$$ExternalSyntheticApiModelOutline0 {
}
