/*
 * Both callbacks default to no-ops, so implementers override only the ones they need.
 */
package com.norletor.iqplayer.workspace.viewmodel

interface WorkspaceDocumentListener {
    fun onAnnotationChanged(event: AnnotationChangeEvent) = Unit
    fun onPageScreenShadeChanged(event: PageScreenShadeChangeEvent) = Unit
}
