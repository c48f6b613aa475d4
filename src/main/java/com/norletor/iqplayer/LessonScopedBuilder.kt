/*
 * Builds and connects everything that lives as long as an open lesson, in three steps.
 * buildLessonScopedUI creates the view-side holders from the activity binding.
 * buildLessonScopedViewModels creates the view models in dependency order on a caller-chosen
 * dispatcher, sharing single instances (navigator, video playback, content inserter, workspace and
 * lab view models) through lessonContext.coroutineScope. bindLessonScoped then pairs each holder
 * with its view model. The view-model step also reads a few UI-side values through its
 * lessonScopedUI parameter, and two view-model steps and one binding step hop to Dispatchers.Main
 * before the rest continues.
 */
package com.norletor.iqplayer

import android.content.IntentFilter
import android.hardware.usb.UsbManager
import androidx.lifecycle.LifecycleOwner

import com.norletor.bindings.lppdocument.LppVersion
import com.norletor.bindings.whiteboard.IWhiteboard
import com.norletor.commonplayer.network.NetworkStatus
import com.norletor.commonplayer.util.android.ActivityContext
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.commonplayer.util.kotlin.and
import com.norletor.iqplayer.access.LessonAccessManager
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.analytics.domain.FileLifecycleAnalytics
import com.norletor.iqplayer.attribution.ui.AttributionMenuUI
import com.norletor.iqplayer.attribution.viewmodel.AttributionMenuViewModel
import com.norletor.iqplayer.browser.glue.BrowserAdapterImpl
import com.norletor.iqplayer.cdcpanel.CdcPanelInteractor
import com.norletor.iqplayer.cdcpanel.CdcPanelUI
import com.norletor.iqplayer.cdcpanel.CdcPanelViewModel
import com.norletor.iqplayer.classpanel.ui.ClassPanelToolbarUI
import com.norletor.iqplayer.classpanel.ui.SharingProgressUI
import com.norletor.iqplayer.classpanel.viewmodel.ClassPanelToolbarViewModel
import com.norletor.iqplayer.classpanel.viewmodel.SharingProgressViewModel
import com.norletor.iqplayer.contentpanel.bindLocalContent
import com.norletor.iqplayer.contentpanel.buildLocalContentUI
import com.norletor.iqplayer.contentpanel.buildLocalContentViewModels
import com.norletor.iqplayer.contentpanel.interactor.ContentPanelInteractor
import com.norletor.iqplayer.contentsearch.bindRemoteContentSearch
import com.norletor.iqplayer.contentsearch.buildRemoteContentSearchUI
import com.norletor.iqplayer.contentsearch.buildRemoteContentSearchViewModels
import com.norletor.iqplayer.contentsearch.contentpanel.glue.SmartImageSearchProvider
import com.norletor.iqplayer.contentsearch.contentpanel.glue.SmartVideoSearchProvider
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.ContentSearchInteractor
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.LocaleInteractorImpl
import com.norletor.iqplayer.contentsearch.searchpanel.interactor.WebSearchPanelInteractor
import com.norletor.iqplayer.cwb.glue.GlobalAnnotationScaler
import com.norletor.iqplayer.cwb.sharedadapter.StandAloneRecordConverter
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.developer.ui.DeveloperOptionsUI
import com.norletor.iqplayer.developer.viewmodel.DeveloperOptionsViewModel
import com.norletor.iqplayer.fileclosing.FileClosingNotificationUI
import com.norletor.iqplayer.fileclosing.FileClosingNotificationViewModel
import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.insertion.adapter.ContentInserterAdapter
import com.norletor.iqplayer.insertion.glue.CwbAnnotationProvider
import com.norletor.iqplayer.lab.domain.ActivityJsonParser
import com.norletor.iqplayer.lab.ui.LabInternalWarningUI
import com.norletor.iqplayer.lab.ui.LabNoNetworkWarningUI
import com.norletor.iqplayer.lab.ui.LabToolbarUI
import com.norletor.iqplayer.lab.ui.LabUI
import com.norletor.iqplayer.lab.viewmodel.GroupWorkspaceParticipantCountWarningViewModel
import com.norletor.iqplayer.lab.viewmodel.LabViewModel
import com.norletor.iqplayer.labconversion.adapter.LabPageContentToPageContentSourceConverter
import com.norletor.iqplayer.labconversion.adapter.LabPageLppToLabPageContentConverter
import com.norletor.iqplayer.labconversion.domain.LabConverter
import com.norletor.iqplayer.labconversion.domain.LessonPageReplacer
import com.norletor.iqplayer.labconversion.ui.LessonPageLabConversionProgressUI
import com.norletor.iqplayer.labconversion.viewmodel.LessonPageLabConversionProgressViewModel
import com.norletor.iqplayer.lesson.domain.LessonContext
import com.norletor.iqplayer.lesson.domain.LessonNavigator
import com.norletor.iqplayer.lesson.domain.LessonTracker
import com.norletor.iqplayer.lesson.domain.LessonType
import com.norletor.iqplayer.navigation.adapter.PageSnapshotScaler
import com.norletor.iqplayer.navigation.domain.PageSizeAdjuster
import com.norletor.iqplayer.navigation.domain.PageSizeInteractor
import com.norletor.iqplayer.navigation.domain.PageSorterPopupMenuInteractor
import com.norletor.iqplayer.navigation.ui.NavigationToolbarUI
import com.norletor.iqplayer.navigation.ui.PageSizePopupUI
import com.norletor.iqplayer.navigation.ui.PageSorterPopupMenuUI
import com.norletor.iqplayer.navigation.ui.PageSorterPopupUI
import com.norletor.iqplayer.navigation.viewmodel.NavigationViewModel
import com.norletor.iqplayer.navigation.viewmodel.NavigationVisibilityViewModel
import com.norletor.iqplayer.navigation.viewmodel.PageSizePopupViewModel
import com.norletor.iqplayer.navigation.viewmodel.PageSorterPopupMenuViewModel
import com.norletor.iqplayer.pagebackground.ui.NewPageBackgroundUI
import com.norletor.iqplayer.pagebackground.ui.PageSorterPageBackgroundUI
import com.norletor.iqplayer.pagebackground.viewmodel.PageBackgroundViewModel
import com.norletor.iqplayer.pagebackground.viewmodel.PageBackgroundVisibilityControl
import com.norletor.iqplayer.penpicker.ui.PenPickerToolbarUI
import com.norletor.iqplayer.penpicker.viewmodel.PenPickerViewModel
import com.norletor.iqplayer.preview.domain.PreparedPageContentProvider
import com.norletor.iqplayer.radar.ui.RadarUI
import com.norletor.iqplayer.radar.viewmodel.RadarViewModel
import com.norletor.iqplayer.share.ui.ShareToolbarUI
import com.norletor.iqplayer.share.viewmodel.ShareViewModel
import com.norletor.iqplayer.soundplayer.adapter.SoundPlayerAdapter
import com.norletor.iqplayer.soundplayer.glue.SoundPlayerGlue
import com.norletor.iqplayer.template.buildTemplateUI
import com.norletor.iqplayer.template.buildTemplateViewModels
import com.norletor.iqplayer.template.category.TemplateCategoryInteractor
import com.norletor.iqplayer.template.externalfiles.ExternalFilesViewModel
import com.norletor.iqplayer.template.panel.TemplatePaneInteractor
import com.norletor.iqplayer.template.source.TemplateListLocalProvider
import com.norletor.iqplayer.undoredo.CwbUndoRedoStack
import com.norletor.iqplayer.undoredo.UndoRedoInteractor
import com.norletor.iqplayer.undoredo.UndoRedoToolbarUI
import com.norletor.iqplayer.undoredo.UndoRedoViewModel
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import com.norletor.iqplayer.widget.domain.OpenLabWidget
import com.norletor.iqplayer.widget.domain.OpenYouTubeWidget
import com.norletor.iqplayer.workspace.glue.LessonErrorBroadcaster
import com.norletor.iqplayer.workspace.interactor.AnnotationAdornerDropDownInteractor
import com.norletor.iqplayer.workspace.interactor.LessonErrorInteractor
import com.norletor.iqplayer.workspace.interactor.LinkInteractor
import com.norletor.iqplayer.workspace.interactor.WorkspaceContentInteractor
import com.norletor.iqplayer.workspace.ui.AnnotationAdornerDropdownUI
import com.norletor.iqplayer.workspace.ui.GroupWorkspaceParticipantCountWarningUI
import com.norletor.iqplayer.workspace.ui.HtmlWidgetsUI
import com.norletor.iqplayer.workspace.ui.LabPreviewUI
import com.norletor.iqplayer.workspace.ui.LessonErrorUI
import com.norletor.iqplayer.workspace.ui.UnsupportedContentNotificationUI
import com.norletor.iqplayer.workspace.ui.WorkspaceToolbarUI
import com.norletor.iqplayer.workspace.ui.WorkspaceUI
import com.norletor.iqplayer.workspace.viewmodel.AnnotationAdornerDropdownViewModel
import com.norletor.iqplayer.workspace.viewmodel.DirectWorkspaceShortcut
import com.norletor.iqplayer.workspace.viewmodel.HtmlWidgetsViewModel
import com.norletor.iqplayer.workspace.viewmodel.LessonErrorViewModel
import com.norletor.iqplayer.workspace.viewmodel.LoadingViewModel
import com.norletor.iqplayer.workspace.viewmodel.UnsupportedContentNotificationViewModel
import com.norletor.iqplayer.workspace.viewmodel.UsbErrorViewModel
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel
import com.norletor.iqplayer.youtube.domain.VideoPlayback
import com.norletor.iqplayer.youtube.ui.YouTubeUI
import com.norletor.iqplayer.youtube.ui.YouTubeWarningUI
import com.norletor.iqplayer.youtube.viewmodel.YouTubeViewModel
import com.norletor.iqplayer.contentsearch.contentpanel.glue.resource.YoutubePreviewResourceProvider
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.item.ImageSearchItemInteractor
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.item.VideoSearchItemInteractor
import com.norletor.iqplayer.lesson.domain.readBytes
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState
import com.norletor.notebookplayer.classpanel.server.network.NetworkStatusProvider

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/** Builds the UI holders that live as long as the lesson. */
internal fun buildLessonScopedUI(
    lifecycleOwner: LifecycleOwner,
    binding: WhiteboardActivityBinding,
    interactors: LessonScopedUIInteractors,
    activityContext: ActivityContext,
    applicationContext: ApplicationContext,
    analytics: Analytics,
    fileLifecycleAnalytics: FileLifecycleAnalytics,
    commandBarHelper: CommandBarHelper,
    whiteboard: IWhiteboard,
): LessonScopedUI {
    // The holder exists only when App.isDeveloperOrTester() returns true and is null otherwise.
    // The view model below uses its own call to the same check, and bindLessonScoped binds the
    // pair only when both are non-null.
    val developerOptionsUI = if (App.isDeveloperOrTester()) {
        DeveloperOptionsUI(lifecycleOwner, binding, commandBarHelper)
    } else null
    val attributionMenuUI = AttributionMenuUI(lifecycleOwner, binding)
    val annotationAdornerDropdownUI = AnnotationAdornerDropdownUI(lifecycleOwner, binding, commandBarHelper)
    val workspaceToolbarUI = WorkspaceToolbarUI(lifecycleOwner, commandBarHelper)
    val cdcPanelUI = CdcPanelUI(lifecycleOwner, binding, commandBarHelper)
    // The participant-count lambda forwards each value to
    // fileLifecycleAnalytics.trackStudentParticipantCount, and a fresh NetworkStatusProvider is
    // built from the application context. This holder is kept in a local because the
    // group-workspace warning below calls into it.
    val classPanelToolbarUI = ClassPanelToolbarUI(
        lifecycleOwner,
        binding,
        commandBarHelper,
        activityContext,
        NetworkStatusProvider(applicationContext),
        App.boardSettings,
        interactors.collaboration,
        interactors.windowBounds,
        { fileLifecycleAnalytics.trackStudentParticipantCount(it) },
        interactors.resetLabCAndWidgets,
    )
    val fileClosingNotificationUI = FileClosingNotificationUI(lifecycleOwner, binding, commandBarHelper)
    // The action lambda captures the classPanelToolbarUI built just above, so opening the class
    // panel from this warning reaches that same instance. That is why this holder must be declared
    // after it.
    val groupWorkspaceParticipantCountWarningUI = GroupWorkspaceParticipantCountWarningUI(
        lifecycleOwner,
        applicationContext,
        binding.groupWorkspaceParticipantCountWarning,
        { classPanelToolbarUI.showClassPanel() },
    )
    // The widget holder receives the same IWhiteboard passed to this function, next to the shared
    // binding and command bar helper.
    val htmlWidgetsUI = HtmlWidgetsUI(lifecycleOwner, binding, commandBarHelper, whiteboard)
    // labUI is kept in a local because LabToolbarUI below is constructed with this exact instance,
    // so the toolbar and the lab widget view share one holder. The subdomain comes from
    // App.boardSettings.resolvedSubdomain at construction time.
    val labUI = LabUI(
        lifecycleOwner,
        App.boardSettings.resolvedSubdomain,
        binding.labWidgetView,
        commandBarHelper,
        analytics,
    )
    // Holders that nothing else here refers to are created inline. sharingProgressUI and
    // templateUI each read App.boardSettings.isEducationBoard() once, at construction. youTubeUI
    // and youTubeWarningUI share binding.youtubeWidgetView and are later bound to one view model.
    // workspaceUI receives interactors.isInMultiWindowMode.
    return LessonScopedUI(
        developerOptionsUI = developerOptionsUI,
        attributionMenuUI = attributionMenuUI,
        annotationAdornerDropdownUI = annotationAdornerDropdownUI,
        workspaceToolbarUI = workspaceToolbarUI,
        cdcPanelUI = cdcPanelUI,
        classPanelToolbarUI = classPanelToolbarUI,
        fileClosingNotificationUI = fileClosingNotificationUI,
        groupWorkspaceParticipantCountWarningUI = groupWorkspaceParticipantCountWarningUI,
        htmlWidgetsUI = htmlWidgetsUI,
        labUI = labUI,
        labPreviewUI = LabPreviewUI(lifecycleOwner, binding.workspaceLabPreview),
        labToolbarUI = LabToolbarUI(
            lifecycleOwner,
            labUI,
            commandBarHelper,
        ),
        labInternalWarningUI = LabInternalWarningUI(lifecycleOwner, binding.labWidgetView.labWarningNotification),
        labNoNetworkWarningUI = LabNoNetworkWarningUI(lifecycleOwner, binding.internetRequirementNotification),
        lessonPageLabConversionProgressUI = LessonPageLabConversionProgressUI(lifecycleOwner, binding),
        lessonErrorUI = LessonErrorUI(lifecycleOwner, binding.corruptDocument, applicationContext),
        localContentUI = buildLocalContentUI(
            lifecycleOwner,
            binding,
            commandBarHelper,
            interactors.activityResult,
        ),
        navigationToolbarUI = NavigationToolbarUI(lifecycleOwner, binding, commandBarHelper),
        newPageBackgroundUI = NewPageBackgroundUI(lifecycleOwner, binding),
        pageSizePopupUI = PageSizePopupUI(lifecycleOwner, binding, commandBarHelper),
        pageSorterPageBackgroundUI = PageSorterPageBackgroundUI(lifecycleOwner, binding, commandBarHelper),
        pageSorterPopupUI = PageSorterPopupUI(lifecycleOwner, binding, commandBarHelper),
        pageSorterPopupMenuUI = PageSorterPopupMenuUI(lifecycleOwner, binding),
        penPickerToolbarUI = PenPickerToolbarUI(lifecycleOwner, commandBarHelper),
        radarUI = RadarUI(lifecycleOwner, binding.radarPopup),
        remoteContentSearchUI = buildRemoteContentSearchUI(lifecycleOwner, binding.searchMediaPanelPopup),
        sharingProgressUI = SharingProgressUI(
            lifecycleOwner,
            binding.classPanelSharingLoadingView,
            App.boardSettings.isEducationBoard(),
        ),
        shareToolbarUI = ShareToolbarUI(lifecycleOwner, binding, commandBarHelper),
        templateUI = buildTemplateUI(
            lifecycleOwner,
            binding.navigationAddTemplatePopup,
            commandBarHelper,
            App.boardSettings.isEducationBoard(),
        ),
        undoRedoToolbarUI = UndoRedoToolbarUI(lifecycleOwner, binding, commandBarHelper),
        unsupportedContentNotificationUI = UnsupportedContentNotificationUI(lifecycleOwner, binding, commandBarHelper),
        workspaceUI = WorkspaceUI(
            lifecycleOwner,
            binding,
            applicationContext,
            commandBarHelper,
            interactors.isInMultiWindowMode,
        ),
        youTubeUI = YouTubeUI(lifecycleOwner, binding.youtubeWidgetView, commandBarHelper),
        youTubeWarningUI = YouTubeWarningUI(lifecycleOwner, binding.youtubeWidgetView),
    )
}

/** Builds the lesson-scoped view models on [dispatcher]; a few steps switch to the main thread. */
internal suspend fun buildLessonScopedViewModels(
    dispatcher: CoroutineDispatcher,
    activity: WhiteboardActivity,
    binding: WhiteboardActivityBinding,
    activityContext: ActivityContext,
    applicationContext: ApplicationContext,
    lessonContext: LessonContext,
    lessonFactory: LessonFactory,
    lessonTracker: LessonTracker,
    interactors: LessonScopeViewModelInteractors,
    intentDetails: IntentDetails,
    lessonScopedUI: LessonScopedViewModelsRequiredUI,
    accessManager: LessonAccessManager,
    analytics: Analytics,
    fileHelper: FileHelper,
    loadingViewModel: LoadingViewModel,
    previewSizes: PreviewSizes,
    whiteboard: IWhiteboard,
): LessonScopedViewModels = withContext(dispatcher) {
    // The same lab bridge object goes both to ClassPanelPageLppConverter and to
    // LabUI.ViewModelFacade, so class-panel conversion and the lab widget work against one
    // instance.
    val sharedAdapterService = App.staticLabBridge
    // One parser instance is shared by LabViewModel and WorkspaceViewModel.
    val jsonParser = ActivityJsonParser()
    // This one browser adapter serves link handling, the web search panel and the
    // unsupported-content notification.
    val browserAdapter = BrowserAdapterImpl(activityContext)
    // The preview provider wraps interactors.createTemplateLessonProvider and is handed only to
    // the LessonNavigator.
    val previewContent = PreparedPageContentProvider(interactors.createTemplateLessonProvider)

    val localLesson = lessonContext.localLesson
    // The OpenLabWidget is shared by LabViewModel and WorkspaceViewModel. Its labLessonId feeds
    // the annotation adorner interactor and the content inserter.
    val workspaceContentSource = OpenLabWidget(lessonContext.coroutineScope, localLesson)
    // A single VideoPlayback instance is passed to the navigator, the workspace view model, the
    // video search items, YouTubeViewModel and OpenYouTubeWidget, so all of them act on one
    // playback state.
    val videoPlayback = VideoPlayback()
    // The lesson navigator is created on the main thread.
    val lessonNavigator: LessonNavigator = withContext(Dispatchers.Main) {
        LessonNavigator(lessonContext.coroutineScope, localLesson, previewContent, analytics, videoPlayback)
    }
    // idProvider is only an alias for App.smartIdProvider and is passed only to LabViewModel. The
    // search providers further down read App.smartIdProvider directly.
    val idProvider = App.smartIdProvider
    // The session is passed as a suspending lambda that awaits lessonContext.asyncSession, so the
    // view model can be built before the session is ready. The cloud flag is true only for
    // LessonType.CLOUD. Lab files go to a directory requested under "labHtml". Connectivity is the
    // imported `and` of the general network signal and the smart-ID signal.
    val labViewModel = LabViewModel(
        lessonContext.coroutineScope,
        workspaceContentSource,
        idProvider,
        { lessonContext.asyncSession.await() },
        lessonContext.lessonType == LessonType.CLOUD,
        lessonContext.tryGetLabCollaborativeActivityRunStateFromCache,
        lessonContext.remoteLessonId,
        interactors.uniqueActivityDirectory("labHtml"),
        fileHelper,
        Dispatchers.IO,
        jsonParser,
        NetworkStatus.isNetworkConnected(applicationContext) and NetworkStatus.isSmartIdConnected,
        interactors.showWifiSettings,
    )
    // Both warning facades wrap the same labViewModel, so the internal-error and no-network
    // warnings read one lab state.
    val labInternalWarningFacade = LabInternalWarningUI.ViewModelFacade(labViewModel)
    val labNoNetworkWarningFacade = LabNoNetworkWarningUI.ViewModelFacade(labViewModel)
    // The sound glue gets its own directory requested under "sound", distinct from the lab's
    // "labHtml" request.
    val soundPlayerAdapter = SoundPlayerAdapter(
        lessonContext.coroutineScope,
        SoundPlayerGlue(interactors.uniqueActivityDirectory("sound"), App.resourceReader),
    )
    // Links are resolved against lessonContext.lesson (not localLesson) and use the shared
    // navigator and browser adapter.
    val linkInteractor = LinkInteractor(
        lessonContext.coroutineScope,
        lessonContext.lesson,
        lessonNavigator,
        browserAdapter,
    )
    // The workspace view model is the hub of this graph. Later steps read its flows (adorner
    // clicks, insertion, structure editing, interaction enablement, unsupported clicks), so it
    // must exist before them. It takes labViewModel's collaboration and contributor-attribution
    // flags, so it is built after the lab view model.
    val workspaceViewModel = WorkspaceViewModel(
        lessonContext.coroutineScope,
        localLesson,
        lessonNavigator,
        workspaceContentSource,
        videoPlayback,
        lessonContext.imageProvider,
        soundPlayerAdapter,
        linkInteractor,
        jsonParser,
        lessonContext.attributionInteractor,
        interactors.isCsLessonNetworkDisconnected,
        labViewModel.isCollaborationEnabled,
        labViewModel.supportsContributorAttribution,
        loadingViewModel,
    )
    // This is gated by the same check as the developer options holder, so it is null whenever that
    // holder is null, provided the check returns the same value both times.
    val developerOptionsViewModel =
        if (App.isDeveloperOrTester()) {
            DeveloperOptionsViewModel(App.resourceReader)
        } else null
    // The value is null when lessonContext.attributionInteractor is null. The nullable result is
    // passed on to AnnotationAdornerUpdateHandler and the workspace facade, and becomes
    // vm.attributionMenu, which bindLessonScoped binds only when it is non-null.
    val annotationAdornerDropdownAttributionViewModel =
        lessonContext.attributionInteractor?.let { attributionInteractor ->
            AttributionMenuViewModel(lessonContext.coroutineScope, attributionInteractor)
        }
    // The ink-to-text handler, z-order provider and workspace provider here take lessonScopedUI,
    // so this view-model step depends on UI holders that already exist. The interactor is scoped
    // to the lab lesson id from workspaceContentSource.
    val workspaceAnnotationAdornerDropdownInteractor = AnnotationAdornerDropDownInteractor(
        lessonContext.coroutineScope,
        lessonContext.lesson,
        CloneTextAnnotationWithText,
        ConvertInkToTextHandler(lessonScopedUI),
        workspaceContentSource.labLessonId,
        analytics,
        AnnotationAdornerWorkspaceProvider(lessonScopedUI),
    )
    // Dropdown events come from workspaceViewModel.dropdownAdornerClicks. Attribution updates go
    // through the possibly null attribution view model.
    val workspaceAnnotationAdornerDropdownViewModel = AnnotationAdornerDropdownViewModel(
        lessonContext.coroutineScope,
        workspaceViewModel.dropdownAdornerClicks,
        workspaceAnnotationAdornerDropdownInteractor,
        AnnotationAdornerUpdateHandler(annotationAdornerDropdownAttributionViewModel),
    )
    // This single facade is returned as vm.annotationAdornerDropdown. Its
    // annotationAdornerDropdown is also handed to the workspace facade and dismissed by the
    // undo/redo callback.
    val workspaceAnnotationAdornerDropdownFacade = AnnotationAdornerDropdownUI.ViewModelFacade(
        workspaceAnnotationAdornerDropdownViewModel,
    )
    // One inserter is shared by the CDC panel, the local content panel, and the image and video
    // search item interactors. Its z-order provider reads from lessonScopedUI.
    val contentInserterAdapter = ContentInserterAdapter(
        lessonContext.coroutineScope,
        lessonContext.lesson,
        workspaceContentSource.labLessonId,
        CwbAnnotationProvider(),
        ContentInserterZIndexProvider(lessonScopedUI),
    )
    // start() is called once, on the main thread. This function waits for it to finish before
    // constructing any of the inserter's consumers below.
    withContext(Dispatchers.Main) {
        contentInserterAdapter.start()
    }
    val cdcPanelViewModel = CdcPanelViewModel(
        lessonContext.coroutineScope,
        CdcPanelInteractor(
            contentInserterAdapter,
            workspaceViewModel.isInteractiveContentInsertionEnabled,
        ),
    )
    // One converter, fixed at LppVersion.V2_0 and bound to the passed whiteboard, backs both lab
    // conversion adapters below.
    val recordConverter = StandAloneRecordConverter(LppVersion.V2_0, whiteboard)
    // LabConverter chains four stages: create the page's LPP, convert it to lab page content,
    // convert that to a page content source, then replace the lesson page. Each stage is wrapped
    // in a ClassPanel adapter. This view model's conversionState, retryConversion and
    // collaborationState are read by the conversion progress and undo/redo view models.
    val classPanelToolbarViewModel = ClassPanelToolbarViewModel(
        lessonContext.coroutineScope,
        lessonContext.lesson,
        lessonContext.lessonType,
        lessonContext.previewCache,
        previewSizes.pageConversion,
        LabConverter(
            lessonContext.createPageLpp,
            ClassPanelPageLppConverter(sharedAdapterService),
            ClassPanelLabPageContentConverter(LabPageLppToLabPageContentConverter(recordConverter)),
            ClassPanelPageContentSourceConverter(LabPageContentToPageContentSourceConverter(
                lessonContext.lesson,
                recordConverter,
            )),
            ClassPanelPageReplacer(LessonPageReplacer(lessonContext.lesson)),
        ),
        lessonContext.lessonPacer,
        lessonContext.collaborativeWhiteboard,
        interactors.isCsLessonNetworkDisconnected,
        ClassPanelSharingToggle(lessonContext),
    )
    // The notification gets the intent's data and the lesson tracker. The same instance is passed
    // into the template view models.
    val fileClosingNotificationViewModel = FileClosingNotificationViewModel(
        applicationContext,
        lessonTracker,
        intentDetails.data,
        fileHelper,
    )
    // The pane interactor combines four inputs: the lesson, the disconnected flag, the loading
    // state and the workspace's structure-editing flag.
    val templatePaneInteractor = TemplatePaneInteractor(
        lessonContext.lesson,
        interactors.isCsLessonNetworkDisconnected,
        loadingViewModel.isLoading,
        workspaceViewModel.isDocumentStructureEditingEnabled,
    )
    // The category interactor's trailing lambda, whenever the interactor invokes it, sets the
    // collaboration state to CollaborationState.ENABLED through the shared collaboration
    // interactor. Board settings are read once here for IQ Pro, education board and
    // shared-whiteboard support.
    val templateViewModels = buildTemplateViewModels(
        lessonContext.coroutineScope,
        applicationContext,
        intentDetails.autoOpenTemplatePanel,
        App.boardSettings.isIqProEnabled(),
        templatePaneInteractor,
        TemplateCategoryInteractor(
            TemplateListLocalProvider(
                applicationContext,
                App.boardSettings.isEducationBoard(),
                App.boardSettings.isSharedWhiteboardEnabled(),
            ),
            lessonNavigator,
            applicationContext,
        ) {
            interactors.collaboration.setCollaborationState(CollaborationState.ENABLED)
        },
        fileClosingNotificationViewModel,
        interactors.activityResult,
        App.boardSettings.isEducationBoard(),
    )
    // The content panel interactor uses the shared inserter and a connectivity signal read at this
    // point. The returned group is later reused by remote content search.
    val localContentViewModels = buildLocalContentViewModels(
        lessonContext.coroutineScope,
        ContentPanelInteractor(
            NetworkStatus.isNetworkConnected(applicationContext),
            contentInserterAdapter,
            analytics,
        ),
        interactors.collaboration,
        workspaceViewModel,
    )
    // This one visibility model is shared by the background control, the navigation view model,
    // the page size popup and the page sorter menu.
    val navigationVisibilityViewModel = NavigationVisibilityViewModel(lessonContext.coroutineScope)
    // The control takes visibility signals from the template panel, lab, content panel, background
    // menu, CDC panel selection and page sorter. That is why it is built only after all of those
    // view models exist.
    val backgroundMenuVisibilityControl = PageBackgroundVisibilityControl(
        templateViewModels.templatePanelViewModel.isVisible,
        labViewModel.isVisible,
        localContentViewModels.contentPanel.isVisible,
        navigationVisibilityViewModel.isBackgroundMenuVisible,
        cdcPanelViewModel.isCdcPanelSelected,
        navigationVisibilityViewModel.isPageSorterVisible,
    )
    // isNewWhiteboardFile comes from the intent. The background model shares the preview cache and
    // the navigator with the navigation view model.
    val pageBackgroundViewModel = PageBackgroundViewModel(
        lessonContext.coroutineScope,
        lessonContext.lesson,
        lessonNavigator,
        lessonContext.previewCache,
        intentDetails.isNewWhiteboardFile,
        interactors.isCsLessonNetworkDisconnected,
        loadingViewModel.isLoading,
        analytics,
        backgroundMenuVisibilityControl,
    )
    // The local-lesson flag is true only for LessonType.LOCAL. The open page comes from
    // lessonNavigator.openPageId, and the auto-start flag comes from the intent.
    val classPanelToolbarFacade = ClassPanelToolbarUI.ViewModelFacade(
        intentDetails.autoStartSharedWhiteboard,
        lessonContext.lessonType == LessonType.LOCAL,
        lessonNavigator.openPageId,
        lessonContext.asyncSession,
        lessonContext.lessonDeliveryMonitor,
        pageBackgroundViewModel,
        classPanelToolbarViewModel,
        lessonContext.lessonSharingRestorer,
    )
    // The participant count is read from the class panel toolbar UI holder through lessonScopedUI,
    // not from a view model.
    val groupWorkspaceParticipantCountWarningViewModel = GroupWorkspaceParticipantCountWarningViewModel(
        lessonContext.coroutineScope,
        labViewModel.isWorkspaceActivity,
        lessonScopedUI.classPanelToolbar.participantCount,
    )
    // One pen picker instance is shared by the HTML widgets facade and the workspace facade.
    val penPickerViewModel = PenPickerViewModel(
        workspaceViewModel.isWorkspaceInteractionEnabled,
        lessonContext.attributionInteractor,
        analytics,
    )
    // The widgets view model reaches the workspace through DirectWorkspaceShortcut and gets its
    // own WorkspaceContentInteractor over localLesson.
    val htmlWidgetsFacade = HtmlWidgetsUI.ViewModelFacade(
        HtmlWidgetsViewModel(
            DirectWorkspaceShortcut(workspaceViewModel),
            WorkspaceContentInteractor(
                localLesson,
                analytics,
            ),
        ),
        penPickerViewModel,
    )
    // The lab facade pairs the shared labViewModel with the same lab bridge used by class-panel
    // conversion.
    val labFacade = LabUI.ViewModelFacade(labViewModel, sharedAdapterService)
    // Progress and retry both come from the class panel toolbar view model, which owns the
    // conversion.
    val lessonPageLabConversionProgressViewModel = LessonPageLabConversionProgressViewModel(
        classPanelToolbarViewModel.conversionState,
        classPanelToolbarViewModel::retryConversion,
    )
    // A single error interactor, built with the activity, is shared by the error view model and
    // the broadcaster.
    val lessonErrorInteractor = LessonErrorInteractor(activity, lessonContext)
    // The second argument hides the loading toast by calling setToastVisibility(false).
    val lessonErrorViewModel = LessonErrorViewModel(
        lessonErrorInteractor,
        { loadingViewModel.setToastVisibility(false) },
    )
    val lessonErrorBroadcaster = LessonErrorBroadcaster(
        lessonContext.coroutineScope,
        applicationContext,
        lessonErrorInteractor,
    )
    val navigationViewModel = NavigationViewModel(
        lessonContext.coroutineScope,
        lessonNavigator,
        navigationVisibilityViewModel,
        lessonContext.previewCache,
        previewSizes.pageSorter,
        interactors.isCsLessonNetworkDisconnected,
    )
    // The adjuster receives a bound reference to resizeSnapshot. The reference captures one
    // PageSnapshotScaler built over GlobalAnnotationScaler.
    val pageSizePopupViewModel = PageSizePopupViewModel(
        lessonContext.coroutineScope,
        navigationVisibilityViewModel,
        PageSizeInteractor(
            PageSizeAdjuster(
                lessonContext.coroutineScope,
                lessonContext.lesson,
                PageSnapshotScaler(
                    GlobalAnnotationScaler,
                )::resizeSnapshot,
            ),
        ),
    )
    // The menu interactor runs navigator operations in the lesson scope. The shared visibility
    // model ties the menu to the page sorter.
    val pageSorterPopupMenuViewModel = PageSorterPopupMenuViewModel(
        PageSorterPopupMenuInteractor(lessonContext.coroutineScope, lessonNavigator),
        navigationVisibilityViewModel,
    )
    // The radar view model inside this facade is reused directly by the workspace facade below.
    val radarFacade = RadarUI.ViewModelFacade(
        RadarViewModel(
            lessonContext.coroutineScope,
            lessonContext.lesson,
            lessonContext.previewCache,
            previewSizes.radar,
            analytics,
            loadingViewModel.isLoading,
            interactors.isInMultiWindowMode,
        ),
    )
    // Image and video search each get a ContentSearchInteractor with a factory lambda that builds
    // a per-result item interactor from `it`. Both item kinds insert through the shared
    // contentInserterAdapter, and video items also share videoPlayback. Each argument reads
    // NetworkStatus.isNetworkConnected separately.
    val remoteContentSearchViewModels = buildRemoteContentSearchViewModels(
        lessonContext.coroutineScope,
        workspaceViewModel,
        localContentViewModels.contentPanel,
        interactors.collaboration,
        WebSearchPanelInteractor(
            browserAdapter,
            NetworkStatus.isNetworkConnected(applicationContext),
        ),
        ContentSearchInteractor(
            SmartImageSearchProvider(App.smartIdProvider),
            { ImageSearchItemInteractor(it, contentInserterAdapter, App.resourceReader::readBytes, analytics) },
            NetworkStatus.isNetworkConnected(applicationContext),
            lessonContext.lesson,
            analytics,
        ),
        ContentSearchInteractor(
            SmartVideoSearchProvider(App.smartIdProvider),
            { VideoSearchItemInteractor(
                it,
                contentInserterAdapter,
                YoutubePreviewResourceProvider(applicationContext, App.resourceReader),
                videoPlayback,
                analytics,
            ) },
            NetworkStatus.isNetworkConnected(applicationContext),
            lessonContext.lesson,
            analytics,
        ),
        LocaleInteractorImpl(activityContext),
    )
    // Progress follows lessonContext.sharingCoordinator together with a connectivity signal.
    val sharingProgressViewModel = SharingProgressViewModel(
        lessonContext.sharingCoordinator,
        NetworkStatus.isNetworkConnected(applicationContext),
    )
    // The file path is intentDetails.data?.path, so it is null when the intent has no data. The
    // receiver register and unregister lambdas both go through activityContext, so the view model
    // controls when the receiver is attached and detached.
    val shareViewModel = ShareViewModel(
        binding,
        UsbErrorViewModel(),
        applicationContext,
        intentDetails.data?.path,
        lessonContext,
        { receiver -> activityContext.registerReceiver(receiver, IntentFilter().apply {
            // Both USB actions go into one filter, so a single receiver gets both attach and
            // detach broadcasts.
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }) },
        { receiver -> activityContext.unregisterReceiver(receiver) },
        analytics,
    )
    // Undo/redo runs on a CwbUndoRedoStack over the workspace UI holder. It is enabled through the
    // imported `and` of workspace interaction and a flow that re-emits
    // classPanelToolbarViewModel.collaborationState via CollaborationStateCollector. Its callback
    // dismisses the shared adorner dropdown. The lab's supportsUndoRedo goes to the facade as
    // well.
    val undoRedoToolbarFacade = UndoRedoToolbarUI.ViewModelFacade(
        labViewModel.supportsUndoRedo,
        UndoRedoViewModel(
            UndoRedoInteractor(CwbUndoRedoStack(lessonContext.coroutineScope, lessonScopedUI.workspace)),
            workspaceViewModel.isWorkspaceInteractionEnabled and flow {
                classPanelToolbarViewModel.collaborationState.collect(CollaborationStateCollector(this))
            },
            { workspaceAnnotationAdornerDropdownFacade.annotationAdornerDropdown.dismiss() },
        ),
    )
    // Unsupported-content clicks come from the workspace view model and are opened through the
    // shared browser adapter.
    val unsupportedContentNotificationViewModel = UnsupportedContentNotificationViewModel(
        lessonContext.coroutineScope,
        workspaceViewModel.unsupportedClicks,
        browserAdapter,
    )
    // The workspace facade reuses instances built above: the radar view model, the pen picker, the
    // adorner dropdown and the nullable attribution view model.
    val workspaceFacade = WorkspaceUI.ViewModelFacade(
        workspaceViewModel,
        App.resourceReader,
        radarFacade.radarViewModel,
        penPickerViewModel,
        workspaceAnnotationAdornerDropdownFacade.annotationAdornerDropdown,
        annotationAdornerDropdownAttributionViewModel,
    )
    // YouTubeViewModel is built over the same VideoPlayback as navigation and video search.
    val youTubeViewModel = YouTubeViewModel(videoPlayback)
    OpenYouTubeWidget(lessonContext.coroutineScope, lessonContext.lesson, videoPlayback)
    // ExternalFilesViewModel gets the directory function itself, not a resolved directory, and a
    // TemplatePanelHider over the template view models.
    val externalFilesViewModel = ExternalFilesViewModel(
        accessManager,
        lessonNavigator,
        lessonFactory,
        analytics,
        interactors.uniqueActivityDirectory,
        TemplatePanelHider(templateViewModels),
    )

    // This is the last expression of the withContext block, so it is the function's result.
    LessonScopedViewModels(
        developerOptions = developerOptionsViewModel,
        attributionMenu = annotationAdornerDropdownAttributionViewModel,
        annotationAdornerDropdown = workspaceAnnotationAdornerDropdownFacade,
        cdcPanel = cdcPanelViewModel,
        classPanelToolbar = classPanelToolbarFacade,
        externalFiles = externalFilesViewModel,
        fileClosingNotification = fileClosingNotificationViewModel,
        groupWorkspaceParticipantCountWarning = groupWorkspaceParticipantCountWarningViewModel,
        htmlWidgets = htmlWidgetsFacade,
        lab = labFacade,
        labInternalWarning = labInternalWarningFacade,
        labNoNetworkWarning = labNoNetworkWarningFacade,
        lessonError = lessonErrorViewModel,
        lessonErrorBroadcaster = lessonErrorBroadcaster,
        lessonPageLabConversionProgress = lessonPageLabConversionProgressViewModel,
        lessonNavigator = lessonNavigator,
        localContent = localContentViewModels,
        navigation = navigationViewModel,
        pageBackground = pageBackgroundViewModel,
        pageSizePopup = pageSizePopupViewModel,
        pageSorterPopupMenu = pageSorterPopupMenuViewModel,
        penPicker = penPickerViewModel,
        radar = radarFacade,
        remoteContentSearch = remoteContentSearchViewModels,
        share = shareViewModel,
        sharingProgress = sharingProgressViewModel,
        template = templateViewModels,
        undoRedoToolbar = undoRedoToolbarFacade,
        unsupportedContentNotification = unsupportedContentNotificationViewModel,
        workspace = workspaceFacade,
        youTube = youTubeViewModel,
    )
}

/**
 * Binds the lesson-scoped view models to their UI holders on [dispatcher];
 * part of the binding runs on the main thread.
 */
internal suspend fun bindLessonScoped(
    scope: CoroutineScope,
    ui: LessonScopedUI,
    vm: LessonScopedViewModels,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
    // Binding runs on the given dispatcher, Dispatchers.Default unless the caller passes another.
    withContext(dispatcher) {
        // The pair is bound only when both the view model and the holder are non-null.
        vm.developerOptions?.let { viewModel -> ui.developerOptionsUI?.bind(scope, viewModel) }
        // The attribution holder always exists, but its view model may be null, in which case the
        // holder is left unbound.
        vm.attributionMenu?.let { viewModel -> ui.attributionMenuUI.bind(scope, viewModel) }
        // bindLessonScopedUi runs on the main thread, and the bindings below start only after it
        // returns.
        withContext(Dispatchers.Main) {
            bindLessonScopedUi(ui, scope, vm)
        }

        ui.annotationAdornerDropdownUI.bind(scope, vm.annotationAdornerDropdown)
        ui.cdcPanelUI.bind(scope, vm.cdcPanel)
        ui.fileClosingNotificationUI.bind(scope, vm.fileClosingNotification)
        ui.groupWorkspaceParticipantCountWarningUI.bind(
            scope,
            vm.groupWorkspaceParticipantCountWarning,
        )
        // The lab preview and, later, the workspace toolbar both bind to the same workspace view
        // model inside vm.workspace.
        ui.labPreviewUI.bind(scope, vm.workspace.workspace)
        ui.labToolbarUI.bind(scope, vm.lab.lab)
        ui.labInternalWarningUI.bind(scope, vm.labInternalWarning)
        ui.labNoNetworkWarningUI.bind(scope, vm.labNoNetworkWarning)
        // Local content is bound through its helper, which pairs the grouped UI with the grouped
        // view models.
        bindLocalContent(scope, ui.localContentUI, vm.localContent)
        ui.lessonPageLabConversionProgressUI.bind(scope, vm.lessonPageLabConversionProgress)
        ui.lessonErrorUI.bind(scope, vm.lessonError)
        ui.navigationToolbarUI.bind(scope, vm.navigation)
        ui.pageSizePopupUI.bind(scope, vm.pageSizePopup)
        // The page sorter popup binds to the same navigation view model as the navigation toolbar.
        ui.pageSorterPopupUI.bind(scope, vm.navigation)
        ui.pageSorterPopupMenuUI.bind(scope, vm.pageSorterPopupMenu)
        ui.penPickerToolbarUI.bind(scope, vm.penPicker)
        ui.radarUI.bind(scope, vm.radar)
        // Remote search is bound through its own helper, like local content.
        bindRemoteContentSearch(scope, ui.remoteContentSearchUI, vm.remoteContentSearch)
        ui.sharingProgressUI.bind(scope, vm.sharingProgress)
        ui.shareToolbarUI.bind(scope, vm.share)
        ui.undoRedoToolbarUI.bind(scope, vm.undoRedoToolbar)
        ui.unsupportedContentNotificationUI.bind(scope, vm.unsupportedContentNotification)
        ui.workspaceToolbarUI.bind(scope, vm.workspace.workspace)
        // youTubeUI and youTubeWarningUI bind to one YouTubeViewModel, so both follow the same
        // playback state.
        ui.youTubeUI.bind(scope, vm.youTube)
        ui.youTubeWarningUI.bind(scope, vm.youTube)
    }
}
