/*
 * Gives typed access to the six buttons of the developer toolbar layout. inflate builds the tree
 * from R.layout.developer_toolbar_view and passes its root to bind, and bind can also be called on
 * its own for a tree inflated elsewhere. bind looks up each button under the root in a fixed order
 * and builds the binding only when all six are found; otherwise it throws, naming the first
 * missing id.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class DeveloperToolbarViewBinding implements ViewBinding {
  /**
   * Same object that bind received, cast to ConstraintLayout, and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button developerToolbarAddContentButton;

  @NonNull
  public final Button developerToolbarAddTemplateButton;

  @NonNull
  public final Button developerToolbarDeveloperOptionsButton;

  @NonNull
  public final Button developerToolbarPageDownButton;

  @NonNull
  public final Button developerToolbarPageSorterButton;

  @NonNull
  public final Button developerToolbarPageUpButton;

  /**
   * Private, so instances come only from bind, which has already rejected every null lookup
   * result.
   */
  private DeveloperToolbarViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button developerToolbarAddContentButton,
      @NonNull Button developerToolbarAddTemplateButton,
      @NonNull Button developerToolbarDeveloperOptionsButton,
      @NonNull Button developerToolbarPageDownButton,
      @NonNull Button developerToolbarPageSorterButton,
      @NonNull Button developerToolbarPageUpButton) {
    this.rootView = rootView;
    this.developerToolbarAddContentButton = developerToolbarAddContentButton;
    this.developerToolbarAddTemplateButton = developerToolbarAddTemplateButton;
    this.developerToolbarDeveloperOptionsButton = developerToolbarDeveloperOptionsButton;
    this.developerToolbarPageDownButton = developerToolbarPageDownButton;
    this.developerToolbarPageSorterButton = developerToolbarPageSorterButton;
    this.developerToolbarPageUpButton = developerToolbarPageUpButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeveloperToolbarViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_width and layout_height written on the root are dropped, because
    // the inflater has nothing to build LayoutParams from. Use the three-argument form when the
    // container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeveloperToolbarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, so the parent only supplies the
    // root's LayoutParams. The returned view is therefore the layout root rather than the parent.
    View root = inflater.inflate(R.layout.developer_toolbar_view, parent, false);
    if (attachToParent) {
      // Setting attachToParent to true requires a non-null parent; with a null parent this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeveloperToolbarViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The success path returns inside this block, so the code after it runs only after a break
    // from a failed lookup.
    missingId: {
      id = R.id.developer_toolbar_add_content_button;
      Button developerToolbarAddContentButton = ViewBindings.findChildViewById(rootView, id);
      // The first missing id is the one reported: if both the add-content and page-up buttons are
      // absent, bind stops here and the message names developer_toolbar_add_content_button.
      if (developerToolbarAddContentButton == null) {
        break missingId;
      }

      id = R.id.developer_toolbar_add_template_button;
      Button developerToolbarAddTemplateButton = ViewBindings.findChildViewById(rootView, id);
      if (developerToolbarAddTemplateButton == null) {
        break missingId;
      }

      id = R.id.developer_toolbar_developer_options_button;
      Button developerToolbarDeveloperOptionsButton = ViewBindings.findChildViewById(rootView, id);
      if (developerToolbarDeveloperOptionsButton == null) {
        break missingId;
      }

      id = R.id.developer_toolbar_page_down_button;
      Button developerToolbarPageDownButton = ViewBindings.findChildViewById(rootView, id);
      if (developerToolbarPageDownButton == null) {
        break missingId;
      }

      id = R.id.developer_toolbar_page_sorter_button;
      Button developerToolbarPageSorterButton = ViewBindings.findChildViewById(rootView, id);
      if (developerToolbarPageSorterButton == null) {
        break missingId;
      }

      id = R.id.developer_toolbar_page_up_button;
      Button developerToolbarPageUpButton = ViewBindings.findChildViewById(rootView, id);
      if (developerToolbarPageUpButton == null) {
        break missingId;
      }

      // The cast runs only after all six lookups succeed, so a missing button is reported before a
      // root that is not a ConstraintLayout, which would throw ClassCastException here.
      return new DeveloperToolbarViewBinding((ConstraintLayout) rootView,
          developerToolbarAddContentButton, developerToolbarAddTemplateButton,
          developerToolbarDeveloperOptionsButton, developerToolbarPageDownButton,
          developerToolbarPageSorterButton, developerToolbarPageUpButton);
    }
    // getResourceName returns "package:type/entry", for example
    // "com.norletor.iqplayer:id/developer_toolbar_page_up_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
