/*
 * Declares the JNI entry points for page records, plus a factory that creates a record natively
 * and wraps it in an owning CwbPageRecordHandle. The JvmName sets the facade class to
 * CwbPageRecordHandleKt, and JNI uses that class name when it resolves the native symbols of these
 * top-level externals.
 */
@file:JvmName("CwbPageRecordHandleKt")

package com.norletor.bindings.cwbdocument

import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.SizeD

import java.util.UUID

/**
 * The new wrapper owns the created record, so destroy or finalize frees it.
 */
@Suppress("UNUSED")
fun createPageRecordHandle(version: RecordVersion): PageRecordHandle {
    return CwbPageRecordHandle(create(version.raw), version)
}

/**
 * It is file-private, so only createPageRecordHandle in this file calls it.
 */
private external fun create(version: Int): Long
/**
 * These are internal, so any class in the same module can call them with a handle and a raw
 * version.
 */
internal external fun clone(handle: Long, version: Int): Long
internal external fun destroy(handle: Long, version: Int)
internal external fun getId(handle: Long, version: Int): UUID
internal external fun setId(handle: Long, version: Int, pageId: UUID)
internal external fun getTitle(handle: Long, version: Int): String
internal external fun setTitle(handle: Long, version: Int, title: String)
internal external fun getSize(handle: Long, version: Int): SizeD
internal external fun setSize(handle: Long, version: Int, size: SizeD)
internal external fun getStyleId(handle: Long, version: Int): UUID
internal external fun setStyleId(handle: Long, version: Int, styleId: UUID)
/**
 * The brush is nullable in both directions, so a page can have no background brush.
 */
internal external fun getBackgroundBrush(handle: Long, version: Int): Brush?
internal external fun setBackgroundBrush(handle: Long, version: Int, brush: Brush?)
internal external fun getScreenShade(handle: Long, version: Int): RectD
internal external fun setScreenShade(handle: Long, version: Int, screenShade: RectD)
internal external fun getScreenShadeVisible(handle: Long, version: Int): Boolean
internal external fun setScreenShadeVisible(handle: Long, version: Int, visible: Boolean)
internal external fun setScreenShadeBrush(handle: Long, version: Int, brush: SolidBrush)
internal external fun getScreenShadeBrush(handle: Long, version: Int): SolidBrush
