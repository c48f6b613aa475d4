/*
 * Sealed base for per-page updates, covering converted serialization changes and snapshots.
 */
package com.norletor.iqplayer.lpp3.lesson

sealed class Lpp3PageUpdate
