/*
 * Groups a fixed set of UI component references into one immutable value so they can be handed
 * around together as a single object. It holds no logic of its own: each property is a read-only
 * reference set at construction, and every one except developerOptionsUI must be supplied
 * non-null.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.attribution.ui.AttributionMenuUI
import com.norletor.iqplayer.cdcpanel.CdcPanelUI
import com.norletor.iqplayer.classpanel.ui.ClassPanelToolbarUI
import com.norletor.iqplayer.classpanel.ui.SharingProgressUI
import com.norletor.iqplayer.contentpanel.LocalContentUI
import com.norletor.iqplayer.contentsearch.RemoteContentSearchUI
import com.norletor.iqplayer.developer.ui.DeveloperOptionsUI
import com.norletor.iqplayer.fileclosing.FileClosingNotificationUI
import com.norletor.iqplayer.lab.ui.LabInternalWarningUI
import com.norletor.iqplayer.lab.ui.LabNoNetworkWarningUI
import com.norletor.iqplayer.lab.ui.LabToolbarUI
import com.norletor.iqplayer.lab.ui.LabUI
import com.norletor.iqplayer.labconversion.ui.LessonPageLabConversionProgressUI
import com.norletor.iqplayer.navigation.ui.NavigationToolbarUI
import com.norletor.iqplayer.navigation.ui.PageSizePopupUI
import com.norletor.iqplayer.navigation.ui.PageSorterPopupMenuUI
import com.norletor.iqplayer.navigation.ui.PageSorterPopupUI
import com.norletor.iqplayer.pagebackground.ui.NewPageBackgroundUI
import com.norletor.iqplayer.pagebackground.ui.PageSorterPageBackgroundUI
import com.norletor.iqplayer.penpicker.ui.PenPickerToolbarUI
import com.norletor.iqplayer.radar.ui.RadarUI
import com.norletor.iqplayer.share.ui.ShareToolbarUI
import com.norletor.iqplayer.template.TemplateUI
import com.norletor.iqplayer.undoredo.UndoRedoToolbarUI
import com.norletor.iqplayer.workspace.ui.AnnotationAdornerDropdownUI
import com.norletor.iqplayer.workspace.ui.GroupWorkspaceParticipantCountWarningUI
import com.norletor.iqplayer.workspace.ui.HtmlWidgetsUI
import com.norletor.iqplayer.workspace.ui.LabPreviewUI
import com.norletor.iqplayer.workspace.ui.LessonErrorUI
import com.norletor.iqplayer.workspace.ui.UnsupportedContentNotificationUI
import com.norletor.iqplayer.workspace.ui.WorkspaceToolbarUI
import com.norletor.iqplayer.workspace.ui.WorkspaceUI
import com.norletor.iqplayer.youtube.ui.YouTubeUI
import com.norletor.iqplayer.youtube.ui.YouTubeWarningUI

/**
 * As a data class it derives equals, hashCode and toString from all 34 properties, so two bundles
 * are equal only when every pair of components is equal by the components' own equals. Calling
 * copy with some arguments builds a new bundle in which the other components are the same
 * references as in the original. The componentN functions follow parameter order, so inserting or
 * reordering a parameter changes what destructuring returns and breaks positional constructor
 * calls. developerOptionsUI is the only nullable property, so readers of it must handle null.
 */
internal data class LessonScopedUI(
    val developerOptionsUI: DeveloperOptionsUI?,
    val attributionMenuUI: AttributionMenuUI,
    val annotationAdornerDropdownUI: AnnotationAdornerDropdownUI,
    val cdcPanelUI: CdcPanelUI,
    val classPanelToolbarUI: ClassPanelToolbarUI,
    val fileClosingNotificationUI: FileClosingNotificationUI,
    val groupWorkspaceParticipantCountWarningUI: GroupWorkspaceParticipantCountWarningUI,
    val htmlWidgetsUI: HtmlWidgetsUI,
    val labUI: LabUI,
    val labPreviewUI: LabPreviewUI,
    val labToolbarUI: LabToolbarUI,
    val labInternalWarningUI: LabInternalWarningUI,
    val labNoNetworkWarningUI: LabNoNetworkWarningUI,
    val lessonPageLabConversionProgressUI: LessonPageLabConversionProgressUI,
    val lessonErrorUI: LessonErrorUI,
    val localContentUI: LocalContentUI,
    val navigationToolbarUI: NavigationToolbarUI,
    val newPageBackgroundUI: NewPageBackgroundUI,
    val pageSizePopupUI: PageSizePopupUI,
    val pageSorterPageBackgroundUI: PageSorterPageBackgroundUI,
    val pageSorterPopupUI: PageSorterPopupUI,
    val pageSorterPopupMenuUI: PageSorterPopupMenuUI,
    val penPickerToolbarUI: PenPickerToolbarUI,
    val radarUI: RadarUI,
    val remoteContentSearchUI: RemoteContentSearchUI,
    val sharingProgressUI: SharingProgressUI,
    val shareToolbarUI: ShareToolbarUI,
    val templateUI: TemplateUI,
    val undoRedoToolbarUI: UndoRedoToolbarUI,
    val unsupportedContentNotificationUI: UnsupportedContentNotificationUI,
    val workspaceUI: WorkspaceUI,
    val workspaceToolbarUI: WorkspaceToolbarUI,
    val youTubeUI: YouTubeUI,
    val youTubeWarningUI: YouTubeWarningUI,
)
