/*
 * Binds the class_panel_student_list_view_item layout by finding a checkbox, a guest label and a
 * name text view under its LinearLayout root and holding all three. Both inflate overloads build
 * the row and hand it to bind. bind either returns a binding with every field set or throws,
 * naming the first view it could not find.
 */
package com.norletor.classpanel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.classpanel.R;

public final class ClassPanelStudentListViewItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox studentListItemCheckbox;

  @NonNull
  public final TextView studentListItemGuestLabel;

  @NonNull
  public final TextView studentListItemName;

  /**
   * Private, and called only from bind after all three lookups succeed, so an instance never holds
   * a null view.
   */
  private ClassPanelStudentListViewItemBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox studentListItemCheckbox, @NonNull TextView studentListItemGuestLabel,
      @NonNull TextView studentListItemName) {
    this.rootView = rootView;
    this.studentListItemCheckbox = studentListItemCheckbox;
    this.studentListItemGuestLabel = studentListItemGuestLabel;
    this.studentListItemName = studentListItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the row gets no layout params from a container and stays
   * detached.
   */
  @NonNull
  public static ClassPanelStudentListViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClassPanelStudentListViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching
    // happens below, so bind always receives the same root. Passing attachToParent as true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.class_panel_student_list_view_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassPanelStudentListViewItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    // The first absent view wins. For example, if the checkbox is found but the guest label is
    // not, id still holds R.id.student_list_item_guest_label at the break, and that resource name
    // is the one reported.
    missingId: {
      id = R.id.student_list_item_checkbox;
      CheckBox studentListItemCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (studentListItemCheckbox == null) {
        break missingId;
      }

      id = R.id.student_list_item_guest_label;
      TextView studentListItemGuestLabel = ViewBindings.findChildViewById(rootView, id);
      if (studentListItemGuestLabel == null) {
        break missingId;
      }

      id = R.id.student_list_item_name;
      TextView studentListItemName = ViewBindings.findChildViewById(rootView, id);
      if (studentListItemName == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even when all three children
      // were found.
      return new ClassPanelStudentListViewItemBinding((LinearLayout) rootView,
          studentListItemCheckbox, studentListItemGuestLabel, studentListItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
