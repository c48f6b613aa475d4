/*
 * Binds the templates_category_view layout, whose FrameLayout root must contain a RecyclerView
 * with id templates_category_list. inflate builds the tree, and bind checks for that child,
 * throwing a NullPointerException that names the id when it is absent. TemplatesPanelViewBinding
 * calls bind on three of its children, so each of those children must have this shape.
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

public final class TemplatesCategoryViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView templatesCategoryList;

  private TemplatesCategoryViewBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView templatesCategoryList) {
    this.rootView = rootView;
    this.templatesCategoryList = templatesCategoryList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplatesCategoryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatesCategoryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens through addView, so bind receives
    // the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.templates_category_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatesCategoryViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.templates_category_list;
      RecyclerView templatesCategoryList = ViewBindings.findChildViewById(rootView, id);
      if (templatesCategoryList == null) {
        break missingId;
      }

      // The cast runs after the lookup, so a root that holds the list but is not a FrameLayout
      // fails here with ClassCastException.
      return new TemplatesCategoryViewBinding((FrameLayout) rootView, templatesCategoryList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
