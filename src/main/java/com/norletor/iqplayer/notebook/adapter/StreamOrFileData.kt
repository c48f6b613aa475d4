/*
 * Sealed base type, so saveEntry can handle StreamData and FileData without an else branch.
 */
package com.norletor.iqplayer.notebook.adapter

internal sealed class StreamOrFileData
