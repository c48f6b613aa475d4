/*
 * Holds typed references to the whiteboard activity layout: its root ConstraintLayout and every
 * required child, with included sub-layouts wrapped in their own binding objects. Callers get an
 * instance either by inflating the layout through one of the two inflate methods or by passing an
 * already inflated root to bind. Both routes end in bind, which finds each child by id under the
 * root, builds the nested bindings, and hands everything to the private constructor. All fields
 * are final and set once, so an instance never changes after it is built. If any required id is
 * absent, bind throws a NullPointerException naming that resource rather than returning a partly
 * filled binding.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;
import com.norletor.iqplayer.util.android.InterceptView;
import com.norletor.iqplayer.workspace.ui.HtmlWidgetsHitPathView;
import com.norletor.iqplayer.workspace.ui.HtmlWidgetsWebView;

/**
 * Implementing ViewBinding lets generic code reach the root through getRoot without knowing this
 * class. The public fields are of two kinds. Some are plain views (FrameLayout, Guideline,
 * ImageView, RecyclerView and custom view classes) that are used directly. The rest are nested
 * binding objects for included layouts, whose children are reached through those objects.
 */
public final class WhiteboardActivityBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot. It is the very object that bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AnnotationAdornerDropdownBinding annotationAdornerDropdown;

  /**
   * Plain container view, stored exactly as found under the root. Nothing in this class adds
   * children to it.
   */
  @NonNull
  public final FrameLayout cdcPanelContainer;

  /**
   * Guideline is a ConstraintLayout helper that is not drawn; other children can be constrained to
   * it. Holding a reference lets code reposition it at runtime.
   */
  @NonNull
  public final Guideline cdcPanelGuideline;

  @NonNull
  public final ClassPanelSharingProgressViewBinding classPanelSharingLoadingView;

  /**
   * Not a separate child. In bind it is the root itself cast to ConstraintLayout, so it is the
   * same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout contentView;

  /**
   * CommonWarningNotificationBinding is the type of ten fields here, from corruptDocument through
   * workspaceUnsupportedContent. Each wraps a different included view found under its own id, so
   * changing the views of one field never touches another.
   */
  @NonNull
  public final CommonWarningNotificationBinding corruptDocument;

  @NonNull
  public final CorruptPageNotificationBinding corruptPage;

  @NonNull
  public final DeveloperOptionsViewBinding developerOptionsView;

  @NonNull
  public final DeveloperToolbarViewBinding developerToolbarView;

  @NonNull
  public final FileClosingNotificationBinding fileClosingNotificationLayout;

  /**
   * Plain ImageView found by id. No image or visibility is set here; the layout's own attributes
   * stay in effect until a caller changes them.
   */
  @NonNull
  public final ImageView groupWorkspaceParticipantCountWarning;

  @NonNull
  public final CommonWarningNotificationBinding internetRequirementNotification;

  @NonNull
  public final CommonWarningNotificationBinding internetRequirementNotificationFileSync;

  /**
   * Uses a different nested binding type from the plain warning fields, so its children differ
   * from those of CommonWarningNotificationBinding.
   */
  @NonNull
  public final CommonErrorWithRetryNotificationBinding labConversionFailedNotification;

  @NonNull
  public final LabConversionProgressViewBinding labConversionProgressView;

  @NonNull
  public final LabWidgetViewBinding labWidgetView;

  @NonNull
  public final CommonWarningNotificationBinding localContentUnsupportedWarning;

  @NonNull
  public final Guideline navigationAddPageGuideline;

  @NonNull
  public final TemplatesPanelViewBinding navigationAddTemplatePopup;

  @NonNull
  public final NavigationPageSorterBackgroundPopupBinding navigationPageSorterBackgroundPopup;

  @NonNull
  public final NavigationPageSorterChangePageSizePopupMenuBinding navigationPageSorterChangePageSizePopupLayout;

  @NonNull
  public final Guideline navigationPageSorterChangePageSizeVerticalGuideline;

  @NonNull
  public final Guideline navigationPageSorterPageBackgroundHorizontalGuideline;

  @NonNull
  public final NavigationPageSorterPopupMenuBinding navigationPageSorterPopupLayout;

  /**
   * One of two InterceptView fields, with workspaceTouchInterceptView. Each comes from its own id,
   * so the two never refer to the same view unless the layout gives them the same id.
   */
  @NonNull
  public final InterceptView navigationTouchInterceptView;

  @NonNull
  public final CommonWarningNotificationBinding notEnoughSpaceWarning;

  @NonNull
  public final OfflineModeOverlayBinding offlineModeOverlayView;

  /**
   * One of two RecyclerView fields. This class sets neither an adapter nor a layout manager on
   * them, so callers have to do both before any items can appear.
   */
  @NonNull
  public final RecyclerView pageBackgroundNewPagePopupView;

  @NonNull
  public final RecyclerView pageBackgroundPageSorterPopupView;

  @NonNull
  public final Guideline pageBackgroundPageSorterVerticalGuideline;

  @NonNull
  public final CommonWarningNotificationBinding pageResizeWarningNotification;

  @NonNull
  public final PdfConvertedToNotebookToastLayoutBinding pdfConvertedToNotebookToast;

  @NonNull
  public final RadarPopupBinding radarPopup;

  @NonNull
  public final AddMediaPanelBinding searchMediaPanelPopup;

  @NonNull
  public final SharePanelFileExplorerPopupBinding sharePanelFileExplorerPopupLayout;

  @NonNull
  public final SharePanelPdfConversionProgressLayoutBinding sharePanelPdfConversionProgressLayout;

  @NonNull
  public final SharePanelSaveToastBinding sharePanelSaveToastLayout;

  @NonNull
  public final SharePanelToolbarLayoutBinding sharePanelToolbarLayout;

  @NonNull
  public final CommonWarningNotificationBinding tooLargePageSizeWarningNotification;

  @NonNull
  public final Guideline toolsMeasurementGuideline;

  @NonNull
  public final Guideline undoRedoGuideline;

  @NonNull
  public final AppCompatImageView undoRedoPopup;

  @NonNull
  public final CommonWarningNotificationBinding usbError;

  /**
   * Custom view types are stored as found. The only typing step is the cast that happens when the
   * lookup result is assigned in bind.
   */
  @NonNull
  public final HtmlWidgetsHitPathView widgetsHitPathView;

  @NonNull
  public final HtmlWidgetsWebView widgetsWebView;

  @NonNull
  public final CommonWarningNotificationBinding workspaceImportFailureNotification;

  @NonNull
  public final ImageView workspaceLabPreview;

  @NonNull
  public final WorkspaceLoadingViewBinding workspaceLoading;

  @NonNull
  public final InterceptView workspaceTouchInterceptView;

  @NonNull
  public final CommonWarningNotificationBinding workspaceUnsupportedContent;

  @NonNull
  public final YoutubeWidgetViewBinding youtubeWidgetView;

  /**
   * Private, so bind is the only way in this class to create an instance. No argument is checked
   * here. The parameter order must match the call in bind exactly. Many parameters share a type,
   * such as the ten CommonWarningNotificationBinding ones, so swapping two of them would still
   * compile but would wire fields to the wrong views.
   */
  private WhiteboardActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull AnnotationAdornerDropdownBinding annotationAdornerDropdown,
      @NonNull FrameLayout cdcPanelContainer, @NonNull Guideline cdcPanelGuideline,
      @NonNull ClassPanelSharingProgressViewBinding classPanelSharingLoadingView,
      @NonNull ConstraintLayout contentView,
      @NonNull CommonWarningNotificationBinding corruptDocument,
      @NonNull CorruptPageNotificationBinding corruptPage,
      @NonNull DeveloperOptionsViewBinding developerOptionsView,
      @NonNull DeveloperToolbarViewBinding developerToolbarView,
      @NonNull FileClosingNotificationBinding fileClosingNotificationLayout,
      @NonNull ImageView groupWorkspaceParticipantCountWarning,
      @NonNull CommonWarningNotificationBinding internetRequirementNotification,
      @NonNull CommonWarningNotificationBinding internetRequirementNotificationFileSync,
      @NonNull CommonErrorWithRetryNotificationBinding labConversionFailedNotification,
      @NonNull LabConversionProgressViewBinding labConversionProgressView,
      @NonNull LabWidgetViewBinding labWidgetView,
      @NonNull CommonWarningNotificationBinding localContentUnsupportedWarning,
      @NonNull Guideline navigationAddPageGuideline,
      @NonNull TemplatesPanelViewBinding navigationAddTemplatePopup,
      @NonNull NavigationPageSorterBackgroundPopupBinding navigationPageSorterBackgroundPopup,
      @NonNull NavigationPageSorterChangePageSizePopupMenuBinding navigationPageSorterChangePageSizePopupLayout,
      @NonNull Guideline navigationPageSorterChangePageSizeVerticalGuideline,
      @NonNull Guideline navigationPageSorterPageBackgroundHorizontalGuideline,
      @NonNull NavigationPageSorterPopupMenuBinding navigationPageSorterPopupLayout,
      @NonNull InterceptView navigationTouchInterceptView,
      @NonNull CommonWarningNotificationBinding notEnoughSpaceWarning,
      @NonNull OfflineModeOverlayBinding offlineModeOverlayView,
      @NonNull RecyclerView pageBackgroundNewPagePopupView,
      @NonNull RecyclerView pageBackgroundPageSorterPopupView,
      @NonNull Guideline pageBackgroundPageSorterVerticalGuideline,
      @NonNull CommonWarningNotificationBinding pageResizeWarningNotification,
      @NonNull PdfConvertedToNotebookToastLayoutBinding pdfConvertedToNotebookToast,
      @NonNull RadarPopupBinding radarPopup, @NonNull AddMediaPanelBinding searchMediaPanelPopup,
      @NonNull SharePanelFileExplorerPopupBinding sharePanelFileExplorerPopupLayout,
      @NonNull SharePanelPdfConversionProgressLayoutBinding sharePanelPdfConversionProgressLayout,
      @NonNull SharePanelSaveToastBinding sharePanelSaveToastLayout,
      @NonNull SharePanelToolbarLayoutBinding sharePanelToolbarLayout,
      @NonNull CommonWarningNotificationBinding tooLargePageSizeWarningNotification,
      @NonNull Guideline toolsMeasurementGuideline, @NonNull Guideline undoRedoGuideline,
      @NonNull AppCompatImageView undoRedoPopup, @NonNull CommonWarningNotificationBinding usbError,
      @NonNull HtmlWidgetsHitPathView widgetsHitPathView,
      @NonNull HtmlWidgetsWebView widgetsWebView,
      @NonNull CommonWarningNotificationBinding workspaceImportFailureNotification,
      @NonNull ImageView workspaceLabPreview,
      @NonNull WorkspaceLoadingViewBinding workspaceLoading,
      @NonNull InterceptView workspaceTouchInterceptView,
      @NonNull CommonWarningNotificationBinding workspaceUnsupportedContent,
      @NonNull YoutubeWidgetViewBinding youtubeWidgetView) {
    // Each assignment stores the reference it was given. Nothing is copied or inflated, so the
    // fields point at the live views in the hierarchy that was passed to bind.
    this.rootView = rootView;
    this.annotationAdornerDropdown = annotationAdornerDropdown;
    this.cdcPanelContainer = cdcPanelContainer;
    this.cdcPanelGuideline = cdcPanelGuideline;
    this.classPanelSharingLoadingView = classPanelSharingLoadingView;
    this.contentView = contentView;
    this.corruptDocument = corruptDocument;
    this.corruptPage = corruptPage;
    this.developerOptionsView = developerOptionsView;
    this.developerToolbarView = developerToolbarView;
    this.fileClosingNotificationLayout = fileClosingNotificationLayout;
    this.groupWorkspaceParticipantCountWarning = groupWorkspaceParticipantCountWarning;
    this.internetRequirementNotification = internetRequirementNotification;
    this.internetRequirementNotificationFileSync = internetRequirementNotificationFileSync;
    this.labConversionFailedNotification = labConversionFailedNotification;
    this.labConversionProgressView = labConversionProgressView;
    this.labWidgetView = labWidgetView;
    this.localContentUnsupportedWarning = localContentUnsupportedWarning;
    this.navigationAddPageGuideline = navigationAddPageGuideline;
    this.navigationAddTemplatePopup = navigationAddTemplatePopup;
    this.navigationPageSorterBackgroundPopup = navigationPageSorterBackgroundPopup;
    this.navigationPageSorterChangePageSizePopupLayout = navigationPageSorterChangePageSizePopupLayout;
    this.navigationPageSorterChangePageSizeVerticalGuideline = navigationPageSorterChangePageSizeVerticalGuideline;
    this.navigationPageSorterPageBackgroundHorizontalGuideline = navigationPageSorterPageBackgroundHorizontalGuideline;
    this.navigationPageSorterPopupLayout = navigationPageSorterPopupLayout;
    this.navigationTouchInterceptView = navigationTouchInterceptView;
    this.notEnoughSpaceWarning = notEnoughSpaceWarning;
    this.offlineModeOverlayView = offlineModeOverlayView;
    this.pageBackgroundNewPagePopupView = pageBackgroundNewPagePopupView;
    this.pageBackgroundPageSorterPopupView = pageBackgroundPageSorterPopupView;
    this.pageBackgroundPageSorterVerticalGuideline = pageBackgroundPageSorterVerticalGuideline;
    this.pageResizeWarningNotification = pageResizeWarningNotification;
    this.pdfConvertedToNotebookToast = pdfConvertedToNotebookToast;
    this.radarPopup = radarPopup;
    this.searchMediaPanelPopup = searchMediaPanelPopup;
    this.sharePanelFileExplorerPopupLayout = sharePanelFileExplorerPopupLayout;
    this.sharePanelPdfConversionProgressLayout = sharePanelPdfConversionProgressLayout;
    this.sharePanelSaveToastLayout = sharePanelSaveToastLayout;
    this.sharePanelToolbarLayout = sharePanelToolbarLayout;
    this.tooLargePageSizeWarningNotification = tooLargePageSizeWarningNotification;
    this.toolsMeasurementGuideline = toolsMeasurementGuideline;
    this.undoRedoGuideline = undoRedoGuideline;
    this.undoRedoPopup = undoRedoPopup;
    this.usbError = usbError;
    this.widgetsHitPathView = widgetsHitPathView;
    this.widgetsWebView = widgetsWebView;
    this.workspaceImportFailureNotification = workspaceImportFailureNotification;
    this.workspaceLabPreview = workspaceLabPreview;
    this.workspaceLoading = workspaceLoading;
    this.workspaceTouchInterceptView = workspaceTouchInterceptView;
    this.workspaceUnsupportedContent = workspaceUnsupportedContent;
    this.youtubeWidgetView = youtubeWidgetView;
  }

  /**
   * Return type is narrowed from View to ConstraintLayout, so callers need no cast. It returns the
   * same object as contentView.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. With a null parent, LayoutInflater has no parent from which to build
   * layout params, so the layout_ attributes on the XML root are ignored until the view is added
   * somewhere.
   */
  @NonNull
  public static WhiteboardActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, or parent.addView
   * throws a NullPointerException. When parent is given but attachToParent is false, parent is
   * used only to build layout params, and the view is left unattached.
   */
  @NonNull
  public static WhiteboardActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here. With true, LayoutInflater would return the parent
    // rather than the inflated view, and bind would then search the wrong root and fail its casts.
    View root = inflater.inflate(R.layout.whiteboard_activity, parent, false);
    // Attaching by hand after inflation keeps the root in the local variable, so the binding wraps
    // the layout's root whether or not it is added to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation and lookup share one path. Any missing-view or cast failure surfaces from bind,
    // after the view may already have been added to parent.
    return bind(root);
  }

  /**
   * Accepts any view, but only a ConstraintLayout root that contains every id below can succeed.
   * Any other root fails with an exception: a NullPointerException for the first absent id, or a
   * ClassCastException when a found view has the wrong type.
   */
  @NonNull
  public static WhiteboardActivityBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its resource name.
    int id;
    // The labeled block lets every failed lookup leave with a single break and reach the shared
    // throw below. A successful pass returns from inside the block and never reaches the throw.
    missingId: {
      // The id is assigned before each lookup and is not changed until the next one. After a break
      // it therefore still holds the id that failed, which is what the error message reports.
      id = R.id.annotation_adorner_dropdown;
      // findChildViewById searches the children of rootView for the id and returns null when none
      // matches. That null is the only condition that triggers the break.
      View annotationAdornerDropdown = ViewBindings.findChildViewById(rootView, id);
      if (annotationAdornerDropdown == null) {
        break missingId;
      }
      // The nested binding is built from the found view right away, before later ids are checked.
      // Any exception it raises therefore appears ahead of a missing-id error further down the
      // list.
      AnnotationAdornerDropdownBinding binding_annotationAdornerDropdown = AnnotationAdornerDropdownBinding.bind(annotationAdornerDropdown);

      id = R.id.cdc_panel_container;
      // findChildViewById is generic, so the declared type sets an implicit cast at this
      // assignment. A view with this id but of another class throws ClassCastException here
      // instead of breaking out of the block.
      FrameLayout cdcPanelContainer = ViewBindings.findChildViewById(rootView, id);
      if (cdcPanelContainer == null) {
        break missingId;
      }

      id = R.id.cdc_panel_guideline;
      Guideline cdcPanelGuideline = ViewBindings.findChildViewById(rootView, id);
      if (cdcPanelGuideline == null) {
        break missingId;
      }

      id = R.id.class_panel_sharing_loading_view;
      View classPanelSharingLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (classPanelSharingLoadingView == null) {
        break missingId;
      }
      ClassPanelSharingProgressViewBinding binding_classPanelSharingLoadingView = ClassPanelSharingProgressViewBinding.bind(classPanelSharingLoadingView);

      // There is no lookup for this one. Because the cast comes after four successful lookups, a
      // root that is not a ConstraintLayout first passes those checks and then fails here with a
      // ClassCastException. If one of those four ids is missing, the NullPointerException is
      // thrown first.
      ConstraintLayout contentView = (ConstraintLayout) rootView;

      // Lookups run in alphabetical order of id name. For example, if both radar_popup and
      // usb_error are absent, the error names radar_popup, because it is checked first.
      id = R.id.corrupt_document;
      View corruptDocument = ViewBindings.findChildViewById(rootView, id);
      if (corruptDocument == null) {
        break missingId;
      }
      CommonWarningNotificationBinding binding_corruptDocument = CommonWarningNotificationBinding.bind(corruptDocument);

      id = R.id.corrupt_page;
      View corruptPage = ViewBindings.findChildViewById(rootView, id);
      if (corruptPage == null) {
        break missingId;
      }
      CorruptPageNotificationBinding binding_corruptPage = CorruptPageNotificationBinding.bind(corruptPage);

      id = R.id.developer_options_view;
      View developerOptionsView = ViewBindings.findChildViewById(rootView, id);
      if (developerOptionsView == null) {
        break missingId;
      }
      DeveloperOptionsViewBinding binding_developerOptionsView = DeveloperOptionsViewBinding.bind(developerOptionsView);

      id = R.id.developer_toolbar_view;
      View developerToolbarView = ViewBindings.findChildViewById(rootView, id);
      if (developerToolbarView == null) {
        break missingId;
      }
      DeveloperToolbarViewBinding binding_developerToolbarView = DeveloperToolbarViewBinding.bind(developerToolbarView);

      id = R.id.file_closing_notification_layout;
      View fileClosingNotificationLayout = ViewBindings.findChildViewById(rootView, id);
      if (fileClosingNotificationLayout == null) {
        break missingId;
      }
      FileClosingNotificationBinding binding_fileClosingNotificationLayout = FileClosingNotificationBinding.bind(fileClosingNotificationLayout);

      // Plain view, so there is no nested bind step. Only the null check and the implicit
      // ImageView cast apply.
      id = R.id.group_workspace_participant_count_warning;
      ImageView groupWorkspaceParticipantCountWarning = ViewBindings.findChildViewById(rootView, id);
      if (groupWorkspaceParticipantCountWarning == null) {
        break missingId;
      }

      id = R.id.internet_requirement_notification;
      View internetRequirementNotification = ViewBindings.findChildViewById(rootView, id);
      if (internetRequirementNotification == null) {
        break missingId;
      }
      CommonWarningNotificationBinding binding_internetRequirementNotification = CommonWarningNotificationBinding.bind(internetRequirementNotification);

      id = R.id.internet_requirement_notification_file_sync;
      View internetRequirementNotificationFileSync = ViewBindings.findChildViewById(rootView, id);
      if (internetRequirementNotificationFileSync == null) {
        break missingId;
      }
      CommonWarningNotificationBinding binding_internetRequirementNotificationFileSync = CommonWarningNotificationBinding.bind(internetRequirementNotificationFileSync);

      id = R.id.lab_conversion_failed_notification;
      View labConversionFailedNotification = ViewBindings.findChildViewById(rootView, id);
      if (labConversionFailedNotification == null) {
        break missingId;
      }
      CommonErrorWithRetryNotificationBinding binding_labConversionFailedNotification = CommonErrorWithRetryNotificationBinding.bind(labConversionFailedNotification);

      id = R.id.lab_conversion_progress_view;
      View labConversionProgressView = ViewBindings.findChildViewById(rootView, id);
      if (labConversionProgressView == null) {
        break missingId;
      }
      LabConversionProgressViewBinding binding_labConversionProgressView = LabConversionProgressViewBinding.bind(labConversionProgressView);

      id = R.id.lab_widget_view;
      View labWidgetView = ViewBindings.findChildViewById(rootView, id);
      if (labWidgetView == null) {
        break missingId;
      }
      LabWidgetViewBinding binding_labWidgetView = LabWidgetViewBinding.bind(labWidgetView);

      id = R.id.local_content_unsupported_warning;
      View localContentUnsupportedWarning = ViewBindings.findChildViewById(rootView, id);
      if (localContentUnsupportedWarning == null) {
        break missingId;
      }
      CommonWarningNotificationBinding binding_localContentUnsupportedWarning = CommonWarningNotificationBinding.bind(localContentUnsupportedWarning);

      // Guidelines are children of the root ConstraintLayout like any other view, so they are
      // found the same way and are just as required.
      id = R.id.navigation_add_page_guideline;
      Guideline navigationAddPageGuideline = ViewBindings.findChildViewById(rootView, id);
      if (navigationAddPageGuideline == null) {
        break missingId;
      }

      id = R.id.navigation_add_template_popup;
      View navigationAddTemplatePopup = ViewBindings.findChildViewById(rootView, id);
      if (navigationAddTemplatePopup == null) {
        break missingId;
      }
      TemplatesPanelViewBinding binding_navigationAddTemplatePopup = TemplatesPanelViewBinding.bind(navigationAddTemplatePopup);

      id = R.id.navigation_page_sorter_background_popup;
      View navigationPageSorterBackgroundPopup = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterBackgroundPopup == null) {
        break missingId;
      }
      NavigationPageSorterBackgroundPopupBinding binding_navigationPageSorterBackgroundPopup = NavigationPageSorterBackgroundPopupBinding.bind(navigationPageSorterBackgroundPopup);

      id = R.id.navigation_page_sorter_change_page_size_popup_layout;
      View navigationPageSorterChangePageSizePopupLayout = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterChangePageSizePopupLayout == null) {
        break missingId;
      }
      NavigationPageSorterChangePageSizePopupMenuBinding binding_navigationPageSorterChangePageSizePopupLayout = NavigationPageSorterChangePageSizePopupMenuBinding.bind(navigationPageSorterChangePageSizePopupLayout);

      id = R.id.navigation_page_sorter_change_page_size_vertical_guideline;
      Guideline navigationPageSorterChangePageSizeVerticalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterChangePageSizeVerticalGuideline == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_page_background_horizontal_guideline;
      Guideline navigationPageSorterPageBackgroundHorizontalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPageBackgroundHorizontalGuideline == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_popup_layout;
      View navigationPageSorterPopupLayout = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPopupLayout == null) {
        break missingId;
      }
      NavigationPageSorterPopupMenuBinding binding_navigationPageSorterPopupLayout = NavigationPageSorterPopupMenuBinding.bind(navigationPageSorterPopupLayout);

      // Declared as InterceptView, so the lookup result must be that class or a subclass, or the
      // assignment throws ClassCastException.
      id = R.id.navigation_touch_intercept_view;
      InterceptView navigationTouchInterceptView = ViewBindings.findChildViewById(rootView, id);
      if (navigationTouchInterceptView == null) {
        break missingId;
      }

      id = R.id.not_enough_space_warning;
      View notEnoughSpaceWarning = ViewBindings.findChildViewById(rootView, id);
      if (notEnoughSpaceWarning == null) {
        break missingId;
      }
      CommonWarningNotificationBinding binding_notEnoughSpaceWarning = CommonWarningNotificationBinding.bind(notEnoughSpaceWarning);

      id = R.id.offline_mode_overlay_view;
      View offlineModeOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (offlineModeOverlayView == null) {
        break missingId;
      }
      OfflineModeOverlayBinding binding_offlineModeOverlayView = OfflineModeOverlayBinding.bind(offlineModeOverlayView);

      // Needs a RecyclerView, not just any View, under this id. The same holds for the page sorter
      // popup list checked next.
      id = R.id.page_background_new_page_popup_view;
      RecyclerView pageBackgroundNewPagePopupView = ViewBindings.findChildViewById(rootView, id);
      if (pageBackgroundNewPagePopupView == null) {
        break missingId;
      }

      id = R.id.page_background_page_sorter_popup_view;
      RecyclerView pageBackgroundPageSorterPopupView = ViewBindings.findChildViewById(rootView, id);
      if (pageBackgroundPageSorterPopupView == null) {
        break missingId;
      }

      id = R.id.page_background_page_sorter_vertical_guideline;
      Guideline pageBackgroundPageSorterVerticalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (pageBackgroundPageSorterVerticalGuideline == null) {
        break missingId;
      }

      id = R.id.page_resize_warning_notification;
      View pageResizeWarningNotification = ViewBindings.findChildViewById(rootView, id);
      if (pageResizeWarningNotification == null) {
        break missingId;
      }
      CommonWarningNotificationBinding binding_pageResizeWarningNotification = CommonWarningNotificationBinding.bind(pageResizeWarningNotification);

      id = R.id.pdf_converted_to_notebook_toast;
      View pdfConvertedToNotebookToast = ViewBindings.findChildViewById(rootView, id);
      if (pdfConvertedToNotebookToast == null) {
        break missingId;
      }
      PdfConvertedToNotebookToastLayoutBinding binding_pdfConvertedToNotebookToast = PdfConvertedToNotebookToastLayoutBinding.bind(pdfConvertedToNotebookToast);

      // The usual path for an included layout: look up, check for null, then build the nested
      // binding from the found view.
      id = R.id.radar_popup;
      View radarPopup = ViewBindings.findChildViewById(rootView, id);
      if (radarPopup == null) {
        break missingId;
      }
      RadarPopupBinding binding_radarPopup = RadarPopupBinding.bind(radarPopup);

      id = R.id.search_media_panel_popup;
      View searchMediaPanelPopup = ViewBindings.findChildViewById(rootView, id);
      if (searchMediaPanelPopup == null) {
        break missingId;
      }
      AddMediaPanelBinding binding_searchMediaPanelPopup = AddMediaPanelBinding.bind(searchMediaPanelPopup);

      id = R.id.share_panel_file_explorer_popup_layout;
      View sharePanelFileExplorerPopupLayout = ViewBindings.findChildViewById(rootView, id);
      if (sharePanelFileExplorerPopupLayout == null) {
        break missingId;
      }
      SharePanelFileExplorerPopupBinding binding_sharePanelFileExplorerPopupLayout = SharePanelFileExplorerPopupBinding.bind(sharePanelFileExplorerPopupLayout);

      id = R.id.share_panel_pdf_conversion_progress_layout;
      View sharePanelPdfConversionProgressLayout = ViewBindings.findChildViewById(rootView, id);
      if (sharePanelPdfConversionProgressLayout == null) {
        break missingId;
      }
      SharePanelPdfConversionProgressLayoutBinding binding_sharePanelPdfConversionProgressLayout = SharePanelPdfConversionProgressLayoutBinding.bind(sharePanelPdfConversionProgressLayout);

      id = R.id.share_panel_save_toast_layout;
      View sharePanelSaveToastLayout = ViewBindings.findChildViewById(rootView, id);
      if (sharePanelSaveToastLayout == null) {
        break missingId;
      }
      SharePanelSaveToastBinding binding_sharePanelSaveToastLayout = SharePanelSaveToastBinding.bind(sharePanelSaveToastLayout);

      id = R.id.share_panel_toolbar_layout;
      View sharePanelToolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (sharePanelToolbarLayout == null) {
        break missingId;
      }
      SharePanelToolbarLayoutBinding binding_sharePanelToolbarLayout = SharePanelToolbarLayoutBinding.bind(sharePanelToolbarLayout);

      id = R.id.too_large_page_size_warning_notification;
      View tooLargePageSizeWarningNotification = ViewBindings.findChildViewById(rootView, id);
      if (tooLargePageSizeWarningNotification == null) {
        break missingId;
      }
      CommonWarningNotificationBinding binding_tooLargePageSizeWarningNotification = CommonWarningNotificationBinding.bind(tooLargePageSizeWarningNotification);

      id = R.id.tools_measurement_guideline;
      Guideline toolsMeasurementGuideline = ViewBindings.findChildViewById(rootView, id);
      if (toolsMeasurementGuideline == null) {
        break missingId;
      }

      id = R.id.undo_redo_guideline;
      Guideline undoRedoGuideline = ViewBindings.findChildViewById(rootView, id);
      if (undoRedoGuideline == null) {
        break missingId;
      }

      // Declared as AppCompatImageView, which is narrower than ImageView. A plain ImageView under
      // this id would fail the implicit cast.
      id = R.id.undo_redo_popup;
      AppCompatImageView undoRedoPopup = ViewBindings.findChildViewById(rootView, id);
      if (undoRedoPopup == null) {
        break missingId;
      }

      id = R.id.usb_error;
      View usbError = ViewBindings.findChildViewById(rootView, id);
      if (usbError == null) {
        break missingId;
      }
      CommonWarningNotificationBinding binding_usbError = CommonWarningNotificationBinding.bind(usbError);

      // The two custom widget views are checked one after the other. A missing hit-path view stops
      // the search before the web view is looked up.
      id = R.id.widgets_hit_path_view;
      HtmlWidgetsHitPathView widgetsHitPathView = ViewBindings.findChildViewById(rootView, id);
      if (widgetsHitPathView == null) {
        break missingId;
      }

      id = R.id.widgets_web_view;
      HtmlWidgetsWebView widgetsWebView = ViewBindings.findChildViewById(rootView, id);
      if (widgetsWebView == null) {
        break missingId;
      }

      id = R.id.workspace_import_failure_notification;
      View workspaceImportFailureNotification = ViewBindings.findChildViewById(rootView, id);
      if (workspaceImportFailureNotification == null) {
        break missingId;
      }
      CommonWarningNotificationBinding binding_workspaceImportFailureNotification = CommonWarningNotificationBinding.bind(workspaceImportFailureNotification);

      id = R.id.workspace_lab_preview;
      ImageView workspaceLabPreview = ViewBindings.findChildViewById(rootView, id);
      if (workspaceLabPreview == null) {
        break missingId;
      }

      id = R.id.workspace_loading;
      View workspaceLoading = ViewBindings.findChildViewById(rootView, id);
      if (workspaceLoading == null) {
        break missingId;
      }
      WorkspaceLoadingViewBinding binding_workspaceLoading = WorkspaceLoadingViewBinding.bind(workspaceLoading);

      id = R.id.workspace_touch_intercept_view;
      InterceptView workspaceTouchInterceptView = ViewBindings.findChildViewById(rootView, id);
      if (workspaceTouchInterceptView == null) {
        break missingId;
      }

      id = R.id.workspace_unsupported_content;
      View workspaceUnsupportedContent = ViewBindings.findChildViewById(rootView, id);
      if (workspaceUnsupportedContent == null) {
        break missingId;
      }
      CommonWarningNotificationBinding binding_workspaceUnsupportedContent = CommonWarningNotificationBinding.bind(workspaceUnsupportedContent);

      // Last id in the alphabetical order. Reaching the return below means every earlier lookup
      // succeeded.
      id = R.id.youtube_widget_view;
      View youtubeWidgetView = ViewBindings.findChildViewById(rootView, id);
      if (youtubeWidgetView == null) {
        break missingId;
      }
      YoutubeWidgetViewBinding binding_youtubeWidgetView = YoutubeWidgetViewBinding.bind(youtubeWidgetView);

      // Reached only when every lookup succeeded. The arguments follow the constructor's order,
      // with nested bindings passed where the constructor expects binding types and raw views
      // elsewhere.
      return new WhiteboardActivityBinding((ConstraintLayout) rootView,
          binding_annotationAdornerDropdown, cdcPanelContainer, cdcPanelGuideline,
          binding_classPanelSharingLoadingView, contentView, binding_corruptDocument,
          binding_corruptPage, binding_developerOptionsView, binding_developerToolbarView,
          binding_fileClosingNotificationLayout, groupWorkspaceParticipantCountWarning,
          binding_internetRequirementNotification, binding_internetRequirementNotificationFileSync,
          binding_labConversionFailedNotification, binding_labConversionProgressView,
          binding_labWidgetView, binding_localContentUnsupportedWarning, navigationAddPageGuideline,
          binding_navigationAddTemplatePopup, binding_navigationPageSorterBackgroundPopup,
          binding_navigationPageSorterChangePageSizePopupLayout,
          navigationPageSorterChangePageSizeVerticalGuideline,
          navigationPageSorterPageBackgroundHorizontalGuideline,
          binding_navigationPageSorterPopupLayout, navigationTouchInterceptView,
          binding_notEnoughSpaceWarning, binding_offlineModeOverlayView,
          pageBackgroundNewPagePopupView, pageBackgroundPageSorterPopupView,
          pageBackgroundPageSorterVerticalGuideline, binding_pageResizeWarningNotification,
          binding_pdfConvertedToNotebookToast, binding_radarPopup, binding_searchMediaPanelPopup,
          binding_sharePanelFileExplorerPopupLayout, binding_sharePanelPdfConversionProgressLayout,
          binding_sharePanelSaveToastLayout, binding_sharePanelToolbarLayout,
          binding_tooLargePageSizeWarningNotification, toolsMeasurementGuideline, undoRedoGuideline,
          undoRedoPopup, binding_usbError, widgetsHitPathView, widgetsWebView,
          binding_workspaceImportFailureNotification, workspaceLabPreview, binding_workspaceLoading,
          workspaceTouchInterceptView, binding_workspaceUnsupportedContent,
          binding_youtubeWidgetView);
    }
    // Local variable names and labels are kept apart in Java, so this variable can reuse the
    // block's label name. getResourceName gives the full package, type and entry form of the
    // failing id.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException with the resource name in its message is the single failure signal
    // for an absent child. The name comes from the id left over from the last lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
