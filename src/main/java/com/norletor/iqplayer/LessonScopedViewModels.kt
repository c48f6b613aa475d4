package com.norletor.iqplayer

import com.norletor.iqplayer.attribution.viewmodel.AttributionMenuViewModel
import com.norletor.iqplayer.cdcpanel.CdcPanelViewModel
import com.norletor.iqplayer.classpanel.ui.ClassPanelToolbarUI
import com.norletor.iqplayer.classpanel.viewmodel.SharingProgressViewModel
import com.norletor.iqplayer.contentpanel.LocalContentViewModels
import com.norletor.iqplayer.contentsearch.RemoteContentSearchViewModels
import com.norletor.iqplayer.developer.viewmodel.DeveloperOptionsViewModel
import com.norletor.iqplayer.fileclosing.FileClosingNotificationViewModel
import com.norletor.iqplayer.lab.ui.LabInternalWarningUI
import com.norletor.iqplayer.lab.ui.LabNoNetworkWarningUI
import com.norletor.iqplayer.lab.ui.LabUI
import com.norletor.iqplayer.lab.viewmodel.GroupWorkspaceParticipantCountWarningViewModel
import com.norletor.iqplayer.labconversion.viewmodel.LessonPageLabConversionProgressViewModel
import com.norletor.iqplayer.lesson.domain.LessonNavigator
import com.norletor.iqplayer.navigation.viewmodel.NavigationViewModel
import com.norletor.iqplayer.navigation.viewmodel.PageSizePopupViewModel
import com.norletor.iqplayer.navigation.viewmodel.PageSorterPopupMenuViewModel
import com.norletor.iqplayer.pagebackground.viewmodel.PageBackgroundViewModel
import com.norletor.iqplayer.penpicker.viewmodel.PenPickerViewModel
import com.norletor.iqplayer.radar.ui.RadarUI
import com.norletor.iqplayer.share.viewmodel.ShareViewModel
import com.norletor.iqplayer.template.TemplateViewModels
import com.norletor.iqplayer.template.externalfiles.ExternalFilesViewModel
import com.norletor.iqplayer.undoredo.UndoRedoToolbarUI
import com.norletor.iqplayer.workspace.glue.LessonErrorBroadcaster
import com.norletor.iqplayer.workspace.ui.AnnotationAdornerDropdownUI
import com.norletor.iqplayer.workspace.ui.HtmlWidgetsUI
import com.norletor.iqplayer.workspace.ui.WorkspaceUI
import com.norletor.iqplayer.workspace.viewmodel.LessonErrorViewModel
import com.norletor.iqplayer.workspace.viewmodel.UnsupportedContentNotificationViewModel
import com.norletor.iqplayer.youtube.viewmodel.YouTubeViewModel

/**
 * ViewModels that are scoped to a single lesson.
 *
 * [developerOptions] and [attributionMenu] may be absent.
 */
internal data class LessonScopedViewModels(
    val developerOptions: DeveloperOptionsViewModel?,
    val attributionMenu: AttributionMenuViewModel?,
    val annotationAdornerDropdown: AnnotationAdornerDropdownUI.ViewModelFacade,
    val cdcPanel: CdcPanelViewModel,
    val classPanelToolbar: ClassPanelToolbarUI.ViewModelFacade,
    val externalFiles: ExternalFilesViewModel,
    val fileClosingNotification: FileClosingNotificationViewModel,
    val groupWorkspaceParticipantCountWarning: GroupWorkspaceParticipantCountWarningViewModel,
    val htmlWidgets: HtmlWidgetsUI.ViewModelFacade,
    val lab: LabUI.ViewModelFacade,
    val labInternalWarning: LabInternalWarningUI.ViewModelFacade,
    val labNoNetworkWarning: LabNoNetworkWarningUI.ViewModelFacade,
    val lessonError: LessonErrorViewModel,
    val lessonErrorBroadcaster: LessonErrorBroadcaster,
    val lessonPageLabConversionProgress: LessonPageLabConversionProgressViewModel,
    val lessonNavigator: LessonNavigator,
    val localContent: LocalContentViewModels,
    val navigation: NavigationViewModel,
    val pageBackground: PageBackgroundViewModel,
    val pageSizePopup: PageSizePopupViewModel,
    val pageSorterPopupMenu: PageSorterPopupMenuViewModel,
    val penPicker: PenPickerViewModel,
    val radar: RadarUI.ViewModelFacade,
    val remoteContentSearch: RemoteContentSearchViewModels,
    val share: ShareViewModel,
    val sharingProgress: SharingProgressViewModel,
    val template: TemplateViewModels,
    val undoRedoToolbar: UndoRedoToolbarUI.ViewModelFacade,
    val unsupportedContentNotification: UnsupportedContentNotificationViewModel,
    val workspace: WorkspaceUI.ViewModelFacade,
    val youTube: YouTubeViewModel,
)
