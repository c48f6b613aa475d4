/*
 * Binds one page tile of the page sorter: a ConstraintLayout root with a preview image, a title, a
 * popup toggle image and a plain View badge. Both inflate overloads end in bind, which fetches the
 * four children in order and throws an exception naming the first one not found. A binding object
 * therefore exists only with all four fields set, and the fields never change afterwards.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

/**
 * This class allows access to the following IDs:
 * <ul>
 * <li>{@code navigation_page_sorter_popup_toggle}: {@link ImageView}</li>
 * <li>{@code navigation_page_sorter_page_preview}: {@link ImageView}</li>
 * <li>{@code navigation_page_sorter_page_title}: {@link TextView}</li>
 * <li>{@code unsupported_page_content_badge}: {@link View}</li>
 * </ul>
 * <p>
 * Generated from:
 * <ul>
 * <li>{@code navigation_page_sorter_page_view.xml}</li>
 * </ul>
 */
public final class NavigationPageSorterPageViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView navigationPageSorterPagePreview;

  @NonNull
  public final TextView navigationPageSorterPageTitle;

  @NonNull
  public final ImageView navigationPageSorterPopupToggle;

  /**
   * Typed only as View, so any view class in the layout with this ID satisfies the lookup.
   */
  @NonNull
  public final View unsupportedPageContentBadge;

  private NavigationPageSorterPageViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView navigationPageSorterPagePreview,
      @NonNull TextView navigationPageSorterPageTitle,
      @NonNull ImageView navigationPageSorterPopupToggle,
      @NonNull View unsupportedPageContentBadge) {
    this.rootView = rootView;
    this.navigationPageSorterPagePreview = navigationPageSorterPagePreview;
    this.navigationPageSorterPageTitle = navigationPageSorterPageTitle;
    this.navigationPageSorterPopupToggle = navigationPageSorterPopupToggle;
    this.unsupportedPageContentBadge = unsupportedPageContentBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationPageSorterPageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationPageSorterPageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the returned view is this layout's root. A given parent is used for
    // layout params, and it receives the view only if attachToParent is true.
    View root = inflater.inflate(R.layout.navigation_page_sorter_page_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationPageSorterPageViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup updates id first, and a null result breaks out of the block with id naming the
    // missing view. If the preview and title exist but the popup toggle does not, the message
    // names the popup toggle ID and the badge is never looked up.
    missingId: {
      id = R.id.navigation_page_sorter_page_preview;
      ImageView navigationPageSorterPagePreview = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPagePreview == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_page_title;
      TextView navigationPageSorterPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPageTitle == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_popup_toggle;
      ImageView navigationPageSorterPopupToggle = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPopupToggle == null) {
        break missingId;
      }

      id = R.id.unsupported_page_content_badge;
      // The badge lookup needs no cast beyond View, so only a missing view, not its type, can fail
      // it.
      View unsupportedPageContentBadge = ViewBindings.findChildViewById(rootView, id);
      if (unsupportedPageContentBadge == null) {
        break missingId;
      }

      return new NavigationPageSorterPageViewBinding((ConstraintLayout) rootView,
          navigationPageSorterPagePreview, navigationPageSorterPageTitle,
          navigationPageSorterPopupToggle, unsupportedPageContentBadge);
    }
    // getResourceName converts the stored ID into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
