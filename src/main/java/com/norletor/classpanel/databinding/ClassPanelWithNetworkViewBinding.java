/*
 * Binds the class_panel_with_network_view layout: a ConstraintLayout root plus seventeen required
 * children. Nine of them are wrapped in their own nested bindings, and eight are kept as plain
 * views of their declared types. bind walks the IDs in field order, stops at the first one that is
 * absent, and binds each nested layout as soon as it is found, so one call builds the whole tree
 * of bindings under this root. Both inflate overloads create the view tree and defer to bind,
 * which is the only caller of the private constructor.
 */
package com.norletor.classpanel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.classpanel.R;
import com.norletor.commonplayer.view.RippleEffectButton;

public final class ClassPanelWithNetworkViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ClassPanelClassInfoViewBinding classInfoView;

  @NonNull
  public final ClassPanelCollaborationPanelViewBinding classPanelCollaborationPanelView;

  @NonNull
  public final View classPanelCollaborativeWhiteboardDivider;

  @NonNull
  public final ClassPanelConversionAndCollaborationPanelViewBinding classPanelConversionAndCollaborationPanelView;

  @NonNull
  public final ClassPanelConversionPanelViewBinding classPanelConversionPanelView;

  @NonNull
  public final ClassPanelEveryoneCanEditViewBinding classPanelEveryoneCanEditView;

  @NonNull
  public final ClassPanelFlyoutPanelViewBinding classPanelFlyoutPanelView;

  @NonNull
  public final ConstraintLayout classPanelMainPanelLayout;

  @NonNull
  public final View classPanelSharingLayoutDivider;

  @NonNull
  public final RippleEffectButton classPanelStartSharingButton;

  @NonNull
  public final RippleEffectButton classPanelStopSharingButton;

  @NonNull
  public final ImageButton classPanelToggleFlyoutPanelButton;

  @NonNull
  public final View classPanelTouchInterceptView;

  @NonNull
  public final ClassPanelFollowMeViewBinding followMeView;

  @NonNull
  public final LinearLayout lessonPaceLayout;

  @NonNull
  public final ClassPanelLessonPaceViewBinding lessonPaceView;

  @NonNull
  public final ClassPanelStudentListViewBinding studentListView;

  /**
   * Private, and reached only after every lookup in bind has succeeded, so each public field
   * refers to a found view or to a binding built on one.
   */
  private ClassPanelWithNetworkViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ClassPanelClassInfoViewBinding classInfoView,
      @NonNull ClassPanelCollaborationPanelViewBinding classPanelCollaborationPanelView,
      @NonNull View classPanelCollaborativeWhiteboardDivider,
      @NonNull ClassPanelConversionAndCollaborationPanelViewBinding classPanelConversionAndCollaborationPanelView,
      @NonNull ClassPanelConversionPanelViewBinding classPanelConversionPanelView,
      @NonNull ClassPanelEveryoneCanEditViewBinding classPanelEveryoneCanEditView,
      @NonNull ClassPanelFlyoutPanelViewBinding classPanelFlyoutPanelView,
      @NonNull ConstraintLayout classPanelMainPanelLayout,
      @NonNull View classPanelSharingLayoutDivider,
      @NonNull RippleEffectButton classPanelStartSharingButton,
      @NonNull RippleEffectButton classPanelStopSharingButton,
      @NonNull ImageButton classPanelToggleFlyoutPanelButton,
      @NonNull View classPanelTouchInterceptView,
      @NonNull ClassPanelFollowMeViewBinding followMeView,
      @NonNull LinearLayout lessonPaceLayout,
      @NonNull ClassPanelLessonPaceViewBinding lessonPaceView,
      @NonNull ClassPanelStudentListViewBinding studentListView) {
    this.rootView = rootView;
    this.classInfoView = classInfoView;
    this.classPanelCollaborationPanelView = classPanelCollaborationPanelView;
    this.classPanelCollaborativeWhiteboardDivider = classPanelCollaborativeWhiteboardDivider;
    this.classPanelConversionAndCollaborationPanelView = classPanelConversionAndCollaborationPanelView;
    this.classPanelConversionPanelView = classPanelConversionPanelView;
    this.classPanelEveryoneCanEditView = classPanelEveryoneCanEditView;
    this.classPanelFlyoutPanelView = classPanelFlyoutPanelView;
    this.classPanelMainPanelLayout = classPanelMainPanelLayout;
    this.classPanelSharingLayoutDivider = classPanelSharingLayoutDivider;
    this.classPanelStartSharingButton = classPanelStartSharingButton;
    this.classPanelStopSharingButton = classPanelStopSharingButton;
    this.classPanelToggleFlyoutPanelButton = classPanelToggleFlyoutPanelButton;
    this.classPanelTouchInterceptView = classPanelTouchInterceptView;
    this.followMeView = followMeView;
    this.lessonPaceLayout = lessonPaceLayout;
    this.lessonPaceView = lessonPaceView;
    this.studentListView = studentListView;
  }

  /**
   * Overrides ViewBinding's getRoot with the narrower ConstraintLayout type, so callers need no
   * cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root has no container-derived layout params and stays
   * detached.
   */
  @NonNull
  public static ClassPanelWithNetworkViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClassPanelWithNetworkViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching is done by addView afterwards, so
    // bind always sees the same root. Passing attachToParent as true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.class_panel_with_network_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassPanelWithNetworkViewBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    // id is set before every lookup, so on a break it names exactly the view that failed. For
    // example, if class_info_view and the collaboration panel are found but
    // class_panel_collaborative_whiteboard_divider is not, the message carries that divider's
    // resource name, and no later ID is searched.
    missingId: {
      id = R.id.class_info_view;
      View classInfoView = ViewBindings.findChildViewById(rootView, id);
      if (classInfoView == null) {
        break missingId;
      }
      // The found child becomes the root the nested bind works under. If that nested bind throws,
      // its exception propagates from this line and the remaining IDs of this layout are never
      // checked.
      ClassPanelClassInfoViewBinding binding_classInfoView = ClassPanelClassInfoViewBinding.bind(classInfoView);

      id = R.id.class_panel_collaboration_panel_view;
      View classPanelCollaborationPanelView = ViewBindings.findChildViewById(rootView, id);
      if (classPanelCollaborationPanelView == null) {
        break missingId;
      }
      ClassPanelCollaborationPanelViewBinding binding_classPanelCollaborationPanelView = ClassPanelCollaborationPanelViewBinding.bind(classPanelCollaborationPanelView);

      // The divider is kept as a bare View, so a widget of any class under this ID passes; only
      // its presence is checked.
      id = R.id.class_panel_collaborative_whiteboard_divider;
      View classPanelCollaborativeWhiteboardDivider = ViewBindings.findChildViewById(rootView, id);
      if (classPanelCollaborativeWhiteboardDivider == null) {
        break missingId;
      }

      id = R.id.class_panel_conversion_and_collaboration_panel_view;
      View classPanelConversionAndCollaborationPanelView = ViewBindings.findChildViewById(rootView, id);
      if (classPanelConversionAndCollaborationPanelView == null) {
        break missingId;
      }
      ClassPanelConversionAndCollaborationPanelViewBinding binding_classPanelConversionAndCollaborationPanelView = ClassPanelConversionAndCollaborationPanelViewBinding.bind(classPanelConversionAndCollaborationPanelView);

      id = R.id.class_panel_conversion_panel_view;
      View classPanelConversionPanelView = ViewBindings.findChildViewById(rootView, id);
      if (classPanelConversionPanelView == null) {
        break missingId;
      }
      ClassPanelConversionPanelViewBinding binding_classPanelConversionPanelView = ClassPanelConversionPanelViewBinding.bind(classPanelConversionPanelView);

      id = R.id.class_panel_everyone_can_edit_view;
      View classPanelEveryoneCanEditView = ViewBindings.findChildViewById(rootView, id);
      if (classPanelEveryoneCanEditView == null) {
        break missingId;
      }
      ClassPanelEveryoneCanEditViewBinding binding_classPanelEveryoneCanEditView = ClassPanelEveryoneCanEditViewBinding.bind(classPanelEveryoneCanEditView);

      id = R.id.class_panel_flyout_panel_view;
      View classPanelFlyoutPanelView = ViewBindings.findChildViewById(rootView, id);
      if (classPanelFlyoutPanelView == null) {
        break missingId;
      }
      ClassPanelFlyoutPanelViewBinding binding_classPanelFlyoutPanelView = ClassPanelFlyoutPanelViewBinding.bind(classPanelFlyoutPanelView);

      id = R.id.class_panel_main_panel_layout;
      // The generic lookup is cast to ConstraintLayout at this assignment. A view of another class
      // under this ID throws ClassCastException here instead of taking the missing-ID path.
      ConstraintLayout classPanelMainPanelLayout = ViewBindings.findChildViewById(rootView, id);
      if (classPanelMainPanelLayout == null) {
        break missingId;
      }

      id = R.id.class_panel_sharing_layout_divider;
      View classPanelSharingLayoutDivider = ViewBindings.findChildViewById(rootView, id);
      if (classPanelSharingLayoutDivider == null) {
        break missingId;
      }

      // Both sharing buttons are assigned to RippleEffectButton, so the layout must use that class
      // for these IDs or the same cast failure occurs.
      id = R.id.class_panel_start_sharing_button;
      RippleEffectButton classPanelStartSharingButton = ViewBindings.findChildViewById(rootView, id);
      if (classPanelStartSharingButton == null) {
        break missingId;
      }

      id = R.id.class_panel_stop_sharing_button;
      RippleEffectButton classPanelStopSharingButton = ViewBindings.findChildViewById(rootView, id);
      if (classPanelStopSharingButton == null) {
        break missingId;
      }

      // The toggle button and classPanelFlyoutPanelView are separate required entries, so both IDs
      // must exist even though the panel is bound earlier.
      id = R.id.class_panel_toggle_flyout_panel_button;
      ImageButton classPanelToggleFlyoutPanelButton = ViewBindings.findChildViewById(rootView, id);
      if (classPanelToggleFlyoutPanelButton == null) {
        break missingId;
      }

      // Like the dividers, this is kept as a plain View, and only its presence matters to bind.
      id = R.id.class_panel_touch_intercept_view;
      View classPanelTouchInterceptView = ViewBindings.findChildViewById(rootView, id);
      if (classPanelTouchInterceptView == null) {
        break missingId;
      }

      id = R.id.follow_me_view;
      View followMeView = ViewBindings.findChildViewById(rootView, id);
      if (followMeView == null) {
        break missingId;
      }
      ClassPanelFollowMeViewBinding binding_followMeView = ClassPanelFollowMeViewBinding.bind(followMeView);

      // lessonPaceLayout and lessonPaceView are each searched from rootView on its own. Whether
      // one sits inside the other does not affect binding, as long as both exist somewhere under
      // the root.
      id = R.id.lesson_pace_layout;
      LinearLayout lessonPaceLayout = ViewBindings.findChildViewById(rootView, id);
      if (lessonPaceLayout == null) {
        break missingId;
      }

      id = R.id.lesson_pace_view;
      View lessonPaceView = ViewBindings.findChildViewById(rootView, id);
      if (lessonPaceView == null) {
        break missingId;
      }
      ClassPanelLessonPaceViewBinding binding_lessonPaceView = ClassPanelLessonPaceViewBinding.bind(lessonPaceView);

      id = R.id.student_list_view;
      View studentListView = ViewBindings.findChildViewById(rootView, id);
      if (studentListView == null) {
        break missingId;
      }
      ClassPanelStudentListViewBinding binding_studentListView = ClassPanelStudentListViewBinding.bind(studentListView);

      // Arguments follow the constructor's parameter order, with nested bindings where a binding
      // type is expected and raw views elsewhere. The root cast throws ClassCastException if bind
      // was handed a view that is not a ConstraintLayout.
      return new ClassPanelWithNetworkViewBinding((ConstraintLayout) rootView,
          binding_classInfoView, binding_classPanelCollaborationPanelView,
          classPanelCollaborativeWhiteboardDivider,
          binding_classPanelConversionAndCollaborationPanelView,
          binding_classPanelConversionPanelView, binding_classPanelEveryoneCanEditView,
          binding_classPanelFlyoutPanelView, classPanelMainPanelLayout,
          classPanelSharingLayoutDivider, classPanelStartSharingButton, classPanelStopSharingButton,
          classPanelToggleFlyoutPanelButton, classPanelTouchInterceptView,
          binding_followMeView, lessonPaceLayout, binding_lessonPaceView, binding_studentListView);
    }
    // Resolves the failing int to its "package:id/entry" resource name, so the exception message
    // names the layout entry instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
