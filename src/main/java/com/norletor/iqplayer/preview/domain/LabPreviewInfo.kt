/*
 * Holds the parsed template details, run state and page title that a lab preview is rendered from;
 * labActivityType looks templateType up in LabActivityType.lookup on every read.
 */
package com.norletor.iqplayer.preview.domain

import com.norletor.iqplayer.labcstate.domain.LabCollaborativeActivityRunState
import com.norletor.iqplayer.lesson.domain.LabActivityType

data class LabPreviewInfo(
  val templateType: String,
  val templateName: String,
  val templateStyleName: String?,
  val isLabCActivity: Boolean,
  val labCollaborativeActivityRunState: LabCollaborativeActivityRunState?,
  var pageTitle: String,
) {
  val labActivityType: LabActivityType?
    get() = LabActivityType.lookup[templateType]
}
