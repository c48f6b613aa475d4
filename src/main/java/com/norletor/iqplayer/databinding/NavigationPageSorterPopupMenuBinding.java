/*
 * Gives typed access to the page sorter's per-page popup menu. The layout has a ConstraintLayout
 * root with an option LinearLayout, text options for changing the background, changing the page
 * size and deleting the page, two divider views, an alignment label, an arrow image and a
 * horizontal Guideline. inflate builds the tree and passes it to bind, which resolves the nine
 * children in a fixed order. Any miss aborts with an exception naming the absent ID, so every
 * public field of a built binding is non-null. The fields are final and are read directly by
 * callers.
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
 * <li>{@code navigation_page_sorter_popup_menu_option_layout}: {@link LinearLayout}</li>
 * <li>{@code navigation_page_sorter_popup_menu_alignment_text}: {@link TextView}</li>
 * <li>{@code navigation_page_sorter_popup_menu_arrow}: {@link ImageView}</li>
 * <li>{@code navigation_page_sorter_popup_menu_change_background}: {@link TextView}</li>
 * <li>{@code navigation_page_sorter_popup_menu_change_background_divider}: {@link View}</li>
 * <li>{@code navigation_page_sorter_popup_menu_change_page_size}: {@link TextView}</li>
 * <li>{@code navigation_page_sorter_popup_menu_change_page_size_divider}: {@link View}</li>
 * <li>{@code navigation_page_sorter_popup_menu_delete_page}: {@link TextView}</li>
 * <li>{@code navigation_page_sorter_popup_menu_horizontal_guideline}: {@link Guideline}</li>
 * </ul>
 * <p>
 * Generated from:
 * <ul>
 * <li>{@code navigation_page_sorter_popup_menu.xml}</li>
 * </ul>
 */
public final class NavigationPageSorterPopupMenuBinding implements ViewBinding {
  /**
   * Same object as the inflated root, exposed through getRoot as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView navigationPageSorterPopupMenuAlignmentText;

  @NonNull
  public final ImageView navigationPageSorterPopupMenuArrow;

  @NonNull
  public final TextView navigationPageSorterPopupMenuChangeBackground;

  /**
   * The dividers are typed only as View, so their lookups fail only when the ID is absent, not
   * because of the view's class.
   */
  @NonNull
  public final View navigationPageSorterPopupMenuChangeBackgroundDivider;

  @NonNull
  public final TextView navigationPageSorterPopupMenuChangePageSize;

  @NonNull
  public final View navigationPageSorterPopupMenuChangePageSizeDivider;

  @NonNull
  public final TextView navigationPageSorterPopupMenuDeletePage;

  @NonNull
  public final Guideline navigationPageSorterPopupMenuHorizontalGuideline;

  @NonNull
  public final LinearLayout navigationPageSorterPopupMenuOptionLayout;

  /**
   * Private, so instances come only from bind, after every child has been found.
   */
  private NavigationPageSorterPopupMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView navigationPageSorterPopupMenuAlignmentText,
      @NonNull ImageView navigationPageSorterPopupMenuArrow,
      @NonNull TextView navigationPageSorterPopupMenuChangeBackground,
      @NonNull View navigationPageSorterPopupMenuChangeBackgroundDivider,
      @NonNull TextView navigationPageSorterPopupMenuChangePageSize,
      @NonNull View navigationPageSorterPopupMenuChangePageSizeDivider,
      @NonNull TextView navigationPageSorterPopupMenuDeletePage,
      @NonNull Guideline navigationPageSorterPopupMenuHorizontalGuideline,
      @NonNull LinearLayout navigationPageSorterPopupMenuOptionLayout) {
    this.rootView = rootView;
    this.navigationPageSorterPopupMenuAlignmentText = navigationPageSorterPopupMenuAlignmentText;
    this.navigationPageSorterPopupMenuArrow = navigationPageSorterPopupMenuArrow;
    this.navigationPageSorterPopupMenuChangeBackground = navigationPageSorterPopupMenuChangeBackground;
    this.navigationPageSorterPopupMenuChangeBackgroundDivider = navigationPageSorterPopupMenuChangeBackgroundDivider;
    this.navigationPageSorterPopupMenuChangePageSize = navigationPageSorterPopupMenuChangePageSize;
    this.navigationPageSorterPopupMenuChangePageSizeDivider = navigationPageSorterPopupMenuChangePageSizeDivider;
    this.navigationPageSorterPopupMenuDeletePage = navigationPageSorterPopupMenuDeletePage;
    this.navigationPageSorterPopupMenuHorizontalGuideline = navigationPageSorterPopupMenuHorizontalGuideline;
    this.navigationPageSorterPopupMenuOptionLayout = navigationPageSorterPopupMenuOptionLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavigationPageSorterPopupMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavigationPageSorterPopupMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is this layout's root even when a parent is
    // given. The parent only supplies layout params here.
    View root = inflater.inflate(R.layout.navigation_page_sorter_popup_menu, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException from this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavigationPageSorterPopupMenuBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is the failure path: each lookup sets id, and a null result breaks out,
    // skipping the constructor. With id still set, the code after the block names exactly the
    // first view not found. For example, if the first four views resolve but the change page size
    // TextView does not, the message names that ID and the divider, delete, guideline and option
    // layout lookups never run.
    missingId: {
      id = R.id.navigation_page_sorter_popup_menu_alignment_text;
      // findChildViewById searches the views below rootView and returns null when none has the ID.
      // A view with the ID but of another class fails this assignment with ClassCastException.
      TextView navigationPageSorterPopupMenuAlignmentText = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPopupMenuAlignmentText == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_popup_menu_arrow;
      ImageView navigationPageSorterPopupMenuArrow = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPopupMenuArrow == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_popup_menu_change_background;
      TextView navigationPageSorterPopupMenuChangeBackground = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPopupMenuChangeBackground == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_popup_menu_change_background_divider;
      View navigationPageSorterPopupMenuChangeBackgroundDivider = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPopupMenuChangeBackgroundDivider == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_popup_menu_change_page_size;
      TextView navigationPageSorterPopupMenuChangePageSize = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPopupMenuChangePageSize == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_popup_menu_change_page_size_divider;
      View navigationPageSorterPopupMenuChangePageSizeDivider = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPopupMenuChangePageSizeDivider == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_popup_menu_delete_page;
      TextView navigationPageSorterPopupMenuDeletePage = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPopupMenuDeletePage == null) {
        break missingId;
      }

      // The Guideline is a ConstraintLayout helper and is fetched like any other child.
      id = R.id.navigation_page_sorter_popup_menu_horizontal_guideline;
      Guideline navigationPageSorterPopupMenuHorizontalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPopupMenuHorizontalGuideline == null) {
        break missingId;
      }

      id = R.id.navigation_page_sorter_popup_menu_option_layout;
      LinearLayout navigationPageSorterPopupMenuOptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (navigationPageSorterPopupMenuOptionLayout == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views. The arguments follow the constructor's
      // order, and the cast requires the root to be a ConstraintLayout.
      return new NavigationPageSorterPopupMenuBinding((ConstraintLayout) rootView,
          navigationPageSorterPopupMenuAlignmentText, navigationPageSorterPopupMenuArrow,
          navigationPageSorterPopupMenuChangeBackground,
          navigationPageSorterPopupMenuChangeBackgroundDivider,
          navigationPageSorterPopupMenuChangePageSize,
          navigationPageSorterPopupMenuChangePageSizeDivider,
          navigationPageSorterPopupMenuDeletePage,
          navigationPageSorterPopupMenuHorizontalGuideline,
          navigationPageSorterPopupMenuOptionLayout);
    }
    // Reached only through a break. The numeric ID becomes its resource name so the message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
