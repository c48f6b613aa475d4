/*
 * Holds typed references into the page-size popup menu layout: a ConstraintLayout root with three
 * size option TextViews, an alignment label, an arrow image, a horizontal Guideline and the
 * LinearLayout that holds the options. inflate creates the tree from the layout resource and
 * defers to bind, which looks up the seven children one at a time. Every lookup must succeed
 * before the object is built, so a binding exists only when every field is non-null. Callers read
 * the public final fields directly, and nothing changes after construction.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;

/**
 * This class allows access to the following IDs:
 * <ul>
 * <li>{@code navigation_page_sorter_page_size_popup_menu_option_layout}: {@link LinearLayout}</li>
 * <li>{@code navigation_page_sorter_page_size_popup_menu_alignment_text}: {@link TextView}</li>
 * <li>{@code navigation_page_sorter_page_size_popup_menu_16x9}: {@link TextView}</li>
 * <li>{@code navigation_page_sorter_page_size_popup_menu_16x9_large}: {@link TextView}</li>
 * <li>{@code navigation_page_sorter_page_size_popup_menu_4x3}: {@link TextView}</li>
 * <li>{@code navigation_page_sorter_page_size_popup_menu_horizontal_guideline}: {@link Guideline}</li>
 * <li>{@code navigation_page_sorter_page_size_popup_menu_arrow}: {@link ImageView}</li>
 * </ul>
 * <p>
 * Generated from:
 * <ul>
 * <li>{@code navigation_page_sorter_change_page_size_popup_menu.xml}</li>
 * </ul>
 */
public final class NavigationPageSorterChangePageSizePopupMenuBinding implements ViewBinding {
  /**
   * This is the same object as the inflated layout's root and is returned by getRoot. bind casts
   * it to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView navigationPageSorterPageSizePopupMenu16x9;

  @NonNull
  public final TextView navigationPageSorterPageSizePopupMenu16x9Large;

  @NonNull
  public final TextView navigationPageSorterPageSizePopupMenu4x3;

  @NonNull
  public final TextView navigationPageSorterPageSizePopupMenuAlignmentText;

  @NonNull
  public final ImageView navigationPageSorterPageSizePopupMenuArrow;

  /**
   * A Guideline is a ConstraintLayout helper view, so it is looked up and held like any other
   * child.
   */
  @NonNull
  public final Guideline navigationPageSorterPageSizePopupMenuHorizontalGuideline;

  @NonNull
  public final LinearLayout navigationPageSorterPageSizePopupMenuOptionLayout;

  private NavigationPageSorterChangePageSizePopupMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView navigationPageSorterPageSizePopupMenu16x9,
      @NonNull TextView navigationPageSorterPageSizePopupMenu16x9Large,
      @NonNull TextView navigationPageSorterPageSizePopupMenu4x3,
      @NonNull TextView navigationPageSorterPageSizePopupMenuAlignmentText,
      @NonNull ImageView navigationPageSorterPageSizePopupMenuArrow,
      @NonNull Guideline navigationPageSorterPageSizePopupMenuHorizontalGuideline,
      @NonNull LinearLayout navigationPageSorterPageSizePopupMenuOptionLayout) {
    this.rootView = rootView;
    this.navigationPageSorterPageSizePopupMenu16x9 = navigationPageSorterPageSizePopupMenu16x9;
    this.navigationPageSorterPageSizePopupMenu16x9Large = navigationPageSorterPageSizePopupMenu16x9Large;
    this.navigationPageSorterPageSizePopupMenu4x3 = navigationPageSorterPageSizePopupMenu4x3;
    this.navigationPageSorterPageSizePopupMenuAlignmentText = navigationPageSorterPageSizePopupMenuAlignmentText;
    this.navigationPageSorterPageSizePopupMenuArrow = navigationPageSorterPageSizePopupMenuArrow;
    this.navigationPageSorterPageSizePopupMenuHorizontalGuideline = navigationPageSorterPageSizePopupMenuHorizontalGuideline;
    this.navigationPageSorterPageSizePopupMenuOptionLayout = navigationPageSorterPageSizePopupMenuOptionLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationPageSorterChangePageSizePopupMenuBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationPageSorterChangePageSizePopupMenuBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout root. Passing parent still
    // lets it build matching layout params.
    View root = inflater.inflate(R.layout.navigation_page_sorter_change_page_size_popup_menu, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationPageSorterChangePageSizePopupMenuBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first miss. id is set before each one, so the
    // error code after the block reports the view that was missing. For example, if the 16x9 and
    // 16x9 large views are found but the 4x3 view is not, id still holds the 4x3 ID when the break
    // jumps out.
    missingId: {
      id = R.id.navigation_page_sorter_page_size_popup_menu_16x9;
      // findChildViewById searches the views below rootView and returns null when none carries the
      // ID. A view with the ID but of another class fails this assignment with ClassCastException.
      TextView navigationPageSorterPageSizePopupMenu16x9 = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPageSizePopupMenu16x9 == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_page_size_popup_menu_16x9_large;
      TextView navigationPageSorterPageSizePopupMenu16x9Large = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPageSizePopupMenu16x9Large == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_page_size_popup_menu_4x3;
      TextView navigationPageSorterPageSizePopupMenu4x3 = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPageSizePopupMenu4x3 == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_page_size_popup_menu_alignment_text;
      TextView navigationPageSorterPageSizePopupMenuAlignmentText = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPageSizePopupMenuAlignmentText == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_page_size_popup_menu_arrow;
      ImageView navigationPageSorterPageSizePopupMenuArrow = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPageSizePopupMenuArrow == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_page_size_popup_menu_horizontal_guideline;
      Guideline navigationPageSorterPageSizePopupMenuHorizontalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPageSizePopupMenuHorizontalGuideline == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_page_size_popup_menu_option_layout;
      LinearLayout navigationPageSorterPageSizePopupMenuOptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPageSizePopupMenuOptionLayout == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. The cast requires the layout root to be a
      // ConstraintLayout.
      return new NavigationPageSorterChangePageSizePopupMenuBinding((ConstraintLayout) rootView,
          navigationPageSorterPageSizePopupMenu16x9, navigationPageSorterPageSizePopupMenu16x9Large,
          navigationPageSorterPageSizePopupMenu4x3, navigationPageSorterPageSizePopupMenuAlignmentText,
          navigationPageSorterPageSizePopupMenuArrow,
          navigationPageSorterPageSizePopupMenuHorizontalGuideline,
          navigationPageSorterPageSizePopupMenuOptionLayout);
    }
    // Reached only through a break. getResourceName turns the failing numeric ID into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
