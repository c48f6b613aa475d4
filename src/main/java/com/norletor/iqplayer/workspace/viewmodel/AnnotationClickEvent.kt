/*
 * Carries the AnnotationActionSet for an annotation click as one immutable value.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.cwb.sharedadapter.AnnotationActionSet

data class AnnotationClickEvent(val actionSet: AnnotationActionSet)
