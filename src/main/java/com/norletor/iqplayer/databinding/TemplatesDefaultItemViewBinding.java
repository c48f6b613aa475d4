/*
 * Binds the templates_default_item_view layout: a LinearLayout root holding an ImageView
 * templates_item_preview and a TextView templates_item_title. inflate builds the tree and passes
 * its root to bind. bind casts the root, looks up both children in that order, and either builds
 * the binding or throws a NullPointerException naming the first missing id. The root is exposed
 * both through getRoot and as templatesItemContainer.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class TemplatesDefaultItemViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout templatesItemContainer;

  @NonNull
  public final ImageView templatesItemPreview;

  @NonNull
  public final TextView templatesItemTitle;

  private TemplatesDefaultItemViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout templatesItemContainer, @NonNull ImageView templatesItemPreview,
      @NonNull TextView templatesItemTitle) {
    this.rootView = rootView;
    this.templatesItemContainer = templatesItemContainer;
    this.templatesItemPreview = templatesItemPreview;
    this.templatesItemTitle = templatesItemTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplatesDefaultItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatesDefaultItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated root, not the parent, reaches bind; addView below
    // attaches it when asked.
    View root = inflater.inflate(R.layout.templates_default_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatesDefaultItemViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException even if both children exist.
      LinearLayout templatesItemContainer = (LinearLayout) rootView;

      id = R.id.templates_item_preview;
      ImageView templatesItemPreview = ViewBindings.findChildViewById(rootView, id);
      if (templatesItemPreview == null) {
        break missingId;
      }

      id = R.id.templates_item_title;
      // Reached only when the preview was found. If the title is missing, the message is "Missing
      // required view with ID: com.norletor.iqplayer:id/templates_item_title".
      TextView templatesItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (templatesItemTitle == null) {
        break missingId;
      }

      return new TemplatesDefaultItemViewBinding((LinearLayout) rootView, templatesItemContainer,
          templatesItemPreview, templatesItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
