// A stand-in for the native whiteboard engine's web record type, which can't be had here: a widget
// that a notebook page holds.
package com.norletor.bindings.notebookdocument.common.v1

class WebRecord(
    val sourceResourceId: String,
    val fileAnnotationId: String,
    val version: String,
    val hostId: String,
    val persistData: String,
    val properties: Map<String, String>,
    val resources: Map<String, String>
)
