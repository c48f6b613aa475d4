/*
 * Binds the templates_default_view layout, a FrameLayout root that must contain a RecyclerView
 * with id templates_default_list. inflate builds the tree, and bind finds that list or throws a
 * NullPointerException naming the id. TemplatesPanelViewBinding applies bind to its
 * templates_default_category_view child, so that child must match this layout.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

public final class TemplatesDefaultViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView templatesDefaultList;

  private TemplatesDefaultViewBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView templatesDefaultList) {
    this.rootView = rootView;
    this.templatesDefaultList = templatesDefaultList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplatesDefaultViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatesDefaultViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching is left to addView, so bind sees the
    // inflated root.
    View root = inflater.inflate(R.layout.templates_default_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatesDefaultViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.templates_default_list;
      RecyclerView templatesDefaultList = ViewBindings.findChildViewById(rootView, id);
      if (templatesDefaultList == null) {
        break missingId;
      }

      // The cast comes after the lookup, so a non-FrameLayout root that does contain the list
      // fails here with ClassCastException.
      return new TemplatesDefaultViewBinding((FrameLayout) rootView, templatesDefaultList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
