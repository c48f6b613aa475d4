/*
 * Names the three kinds of annotation change: added, modified and removed.
 */
package com.norletor.iqplayer.workspace.viewmodel

enum class AnnotationChangeType {
    ANNOTATION_ADDED_CHANGE,
    ANNOTATION_MODIFIED_CHANGE,
    ANNOTATION_REMOVED_CHANGE,
}
