/*
 * Gives typed access to the views of the class_panel_student_list_view layout under its
 * ConstraintLayout root: a RecyclerView, three RippleEffectButtons, a select-all CheckBox with its
 * text and divider, empty-state image and text, and three nested ConstraintLayouts. Both inflate
 * overloads inflate the layout detached and pass the root to bind. bind performs twelve id lookups
 * in field order and either constructs the holder or throws a NullPointerException carrying the
 * name of the first missing id. The fields are final and set once, so a holder keeps the views it
 * was bound to even if the tree later changes.
 */
package com.norletor.classpanel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.classpanel.R;
import com.norletor.commonplayer.view.RippleEffectButton;

public final class ClassPanelStudentListViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView studentList;

  @NonNull
  public final RippleEffectButton studentListCancelButton;

  @NonNull
  public final RippleEffectButton studentListEditButton;

  @NonNull
  public final ImageView studentListEmptyImage;

  /**
   * A ConstraintLayout inside the root, found by its own id among the root's descendants, so it is
   * a different object from getRoot().
   */
  @NonNull
  public final ConstraintLayout studentListEmptyLayout;

  @NonNull
  public final TextView studentListEmptyText;

  @NonNull
  public final ConstraintLayout studentListLayoutBottom;

  @NonNull
  public final RippleEffectButton studentListRemoveButton;

  @NonNull
  public final CheckBox studentListSelectAllCheckbox;

  /**
   * Typed as plain View, so any view class under student_list_select_all_divider satisfies bind;
   * only its absence fails.
   */
  @NonNull
  public final View studentListSelectAllDivider;

  @NonNull
  public final ConstraintLayout studentListSelectAllLayout;

  @NonNull
  public final TextView studentListSelectAllText;

  /**
   * There are twelve child parameters with repeated types: three RippleEffectButtons, three
   * ConstraintLayouts and two TextViews. bind must pass them in exactly this order, because a swap
   * would still compile.
   */
  private ClassPanelStudentListViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView studentList, @NonNull RippleEffectButton studentListCancelButton,
      @NonNull RippleEffectButton studentListEditButton, @NonNull ImageView studentListEmptyImage,
      @NonNull ConstraintLayout studentListEmptyLayout, @NonNull TextView studentListEmptyText,
      @NonNull ConstraintLayout studentListLayoutBottom,
      @NonNull RippleEffectButton studentListRemoveButton,
      @NonNull CheckBox studentListSelectAllCheckbox, @NonNull View studentListSelectAllDivider,
      @NonNull ConstraintLayout studentListSelectAllLayout,
      @NonNull TextView studentListSelectAllText) {
    this.rootView = rootView;
    this.studentList = studentList;
    this.studentListCancelButton = studentListCancelButton;
    this.studentListEditButton = studentListEditButton;
    this.studentListEmptyImage = studentListEmptyImage;
    this.studentListEmptyLayout = studentListEmptyLayout;
    this.studentListEmptyText = studentListEmptyText;
    this.studentListLayoutBottom = studentListLayoutBottom;
    this.studentListRemoveButton = studentListRemoveButton;
    this.studentListSelectAllCheckbox = studentListSelectAllCheckbox;
    this.studentListSelectAllDivider = studentListSelectAllDivider;
    this.studentListSelectAllLayout = studentListSelectAllLayout;
    this.studentListSelectAllText = studentListSelectAllText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClassPanelStudentListViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout params from a container, and the addView branch is never taken.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClassPanelStudentListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout's own root is returned for bind. Attaching, when
    // asked, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.class_panel_student_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassPanelStudentListViewBinding bind(@NonNull View rootView) {
    int id;
    // Every break jumps past the return to the error code below, and id at that moment is the one
    // whose lookup just returned null. For example, it is student_list_remove_button if every view
    // before it in this order was found.
    missingId: {
      id = R.id.student_list;
      // findChildViewById is generic, so a view of the wrong class under an id throws
      // ClassCastException at the assignment instead of taking the missing-id path.
      RecyclerView studentList = ViewBindings.findChildViewById(rootView, id);
      if (studentList == null) {
        break missingId;
      }

      id = R.id.student_list_cancel_button;
      RippleEffectButton studentListCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (studentListCancelButton == null) {
        break missingId;
      }

      id = R.id.student_list_edit_button;
      RippleEffectButton studentListEditButton = ViewBindings.findChildViewById(rootView, id);
      if (studentListEditButton == null) {
        break missingId;
      }

      id = R.id.student_list_empty_image;
      ImageView studentListEmptyImage = ViewBindings.findChildViewById(rootView, id);
      if (studentListEmptyImage == null) {
        break missingId;
      }

      id = R.id.student_list_empty_layout;
      ConstraintLayout studentListEmptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (studentListEmptyLayout == null) {
        break missingId;
      }

      id = R.id.student_list_empty_text;
      TextView studentListEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (studentListEmptyText == null) {
        break missingId;
      }

      id = R.id.student_list_layout_bottom;
      ConstraintLayout studentListLayoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (studentListLayoutBottom == null) {
        break missingId;
      }

      id = R.id.student_list_remove_button;
      RippleEffectButton studentListRemoveButton = ViewBindings.findChildViewById(rootView, id);
      if (studentListRemoveButton == null) {
        break missingId;
      }

      id = R.id.student_list_select_all_checkbox;
      CheckBox studentListSelectAllCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (studentListSelectAllCheckbox == null) {
        break missingId;
      }

      id = R.id.student_list_select_all_divider;
      View studentListSelectAllDivider = ViewBindings.findChildViewById(rootView, id);
      if (studentListSelectAllDivider == null) {
        break missingId;
      }

      id = R.id.student_list_select_all_layout;
      ConstraintLayout studentListSelectAllLayout = ViewBindings.findChildViewById(rootView, id);
      if (studentListSelectAllLayout == null) {
        break missingId;
      }

      id = R.id.student_list_select_all_text;
      TextView studentListSelectAllText = ViewBindings.findChildViewById(rootView, id);
      if (studentListSelectAllText == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless the inflated or supplied root is a
      // ConstraintLayout.
      return new ClassPanelStudentListViewBinding((ConstraintLayout) rootView, studentList,
          studentListCancelButton, studentListEditButton, studentListEmptyImage,
          studentListEmptyLayout, studentListEmptyText, studentListLayoutBottom,
          studentListRemoveButton, studentListSelectAllCheckbox, studentListSelectAllDivider,
          studentListSelectAllLayout, studentListSelectAllText);
    }
    // Resolves the numeric id to its package:type/entry resource name, so the exception names the
    // view in layout terms.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
