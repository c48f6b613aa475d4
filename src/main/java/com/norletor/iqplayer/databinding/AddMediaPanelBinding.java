/*
 * Holds typed references to the views of the add_media_panel layout: a FrameLayout root, the board
 * and web option tabs, the board source list and a web search area. That area has an input, a
 * toggle, nested image and video search panels with their legal notices, and a layout shown when
 * search is unavailable. inflate creates the tree and calls bind. bind looks up each child in a
 * fixed order and wraps included sub-layouts in their own binding classes. It builds the instance
 * only after every lookup succeeds, and throws a NullPointerException naming the first ID it
 * cannot find.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norletor.commonplayer.view.Toggle;
import com.norletor.iqplayer.R;

public final class AddMediaPanelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView addContentBoardSourcesList;

  @NonNull
  public final LinearLayout addContentTabs;

  @NonNull
  public final TextView boardOptionBtn;

  /**
   * A binding for an included layout, not a plain view. Its children are reached through this
   * object's own fields.
   */
  @NonNull
  public final ImageSearchLegalLayoutBinding imageSearchLegalLayout;

  @NonNull
  public final FrameLayout searchMediaPanelRootView;

  @NonNull
  public final VideoSearchLegalLayoutBinding videoSearchLegalLayout;

  @NonNull
  public final ConstraintLayout webMediaSearchPanel;

  @NonNull
  public final ImageSearchPanelBinding webMediaSearchPanelImageSearchPanel;

  @NonNull
  public final SearchView webMediaSearchPanelInput;

  @NonNull
  public final TextView webMediaSearchPanelTitle;

  @NonNull
  public final Toggle webMediaSearchPanelToggle;

  @NonNull
  public final VideoSearchPanelBinding webMediaSearchPanelVideoSearchPanel;

  @NonNull
  public final TextView webOptionBtn;

  @NonNull
  public final LinearLayout webSearchContentLayout;

  @NonNull
  public final ConstraintLayout webSearchLayout;

  @NonNull
  public final Button webSearchUnavailableFixBtn;

  @NonNull
  public final LinearLayout webSearchUnavailableLayout;

  /**
   * Private, so instances come only from bind, after every required view was found; no field is
   * null.
   */
  private AddMediaPanelBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView addContentBoardSourcesList, @NonNull LinearLayout addContentTabs,
      @NonNull TextView boardOptionBtn, @NonNull ImageSearchLegalLayoutBinding imageSearchLegalLayout,
      @NonNull FrameLayout searchMediaPanelRootView,
      @NonNull VideoSearchLegalLayoutBinding videoSearchLegalLayout,
      @NonNull ConstraintLayout webMediaSearchPanel,
      @NonNull ImageSearchPanelBinding webMediaSearchPanelImageSearchPanel,
      @NonNull SearchView webMediaSearchPanelInput, @NonNull TextView webMediaSearchPanelTitle,
      @NonNull Toggle webMediaSearchPanelToggle,
      @NonNull VideoSearchPanelBinding webMediaSearchPanelVideoSearchPanel,
      @NonNull TextView webOptionBtn, @NonNull LinearLayout webSearchContentLayout,
      @NonNull ConstraintLayout webSearchLayout, @NonNull Button webSearchUnavailableFixBtn,
      @NonNull LinearLayout webSearchUnavailableLayout) {
    this.rootView = rootView;
    this.addContentBoardSourcesList = addContentBoardSourcesList;
    this.addContentTabs = addContentTabs;
    this.boardOptionBtn = boardOptionBtn;
    this.imageSearchLegalLayout = imageSearchLegalLayout;
    this.searchMediaPanelRootView = searchMediaPanelRootView;
    this.videoSearchLegalLayout = videoSearchLegalLayout;
    this.webMediaSearchPanel = webMediaSearchPanel;
    this.webMediaSearchPanelImageSearchPanel = webMediaSearchPanelImageSearchPanel;
    this.webMediaSearchPanelInput = webMediaSearchPanelInput;
    this.webMediaSearchPanelTitle = webMediaSearchPanelTitle;
    this.webMediaSearchPanelToggle = webMediaSearchPanelToggle;
    this.webMediaSearchPanelVideoSearchPanel = webMediaSearchPanelVideoSearchPanel;
    this.webOptionBtn = webOptionBtn;
    this.webSearchContentLayout = webSearchContentLayout;
    this.webSearchLayout = webSearchLayout;
    this.webSearchUnavailableFixBtn = webSearchUnavailableFixBtn;
    this.webSearchUnavailableLayout = webSearchUnavailableLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddMediaPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddMediaPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and then added by hand, so bind receives this layout's root. parent must
    // not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.add_media_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddMediaPanelBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.add_content_board_sources_list;
      RecyclerView addContentBoardSourcesList = ViewBindings.findChildViewById(rootView, id);
      if (addContentBoardSourcesList == null) {
        break missingId;
      }

      id = R.id.add_content_tabs;
      LinearLayout addContentTabs = ViewBindings.findChildViewById(rootView, id);
      if (addContentTabs == null) {
        break missingId;
      }

      id = R.id.board_option_btn;
      TextView boardOptionBtn = ViewBindings.findChildViewById(rootView, id);
      if (boardOptionBtn == null) {
        break missingId;
      }

      // The include is first found by its ID here. The nested bind then checks that layout's own
      // children and throws with its own missing ID, not one from this method.
      id = R.id.image_search_legal_layout;
      View imageSearchLegalLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageSearchLegalLayout == null) {
        break missingId;
      }
      ImageSearchLegalLayoutBinding binding_imageSearchLegalLayout = ImageSearchLegalLayoutBinding.bind(imageSearchLegalLayout);

      // The root itself stands for search_media_panel_root_view, so there is no lookup and no
      // missing check. The cast throws ClassCastException if the root is not a FrameLayout.
      FrameLayout searchMediaPanelRootView = (FrameLayout) rootView;

      // Same two steps as the image legal include: find the included root, then let its binding
      // check its children.
      id = R.id.video_search_legal_layout;
      View videoSearchLegalLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoSearchLegalLayout == null) {
        break missingId;
      }
      VideoSearchLegalLayoutBinding binding_videoSearchLegalLayout = VideoSearchLegalLayoutBinding.bind(videoSearchLegalLayout);

      id = R.id.web_media_search_panel;
      ConstraintLayout webMediaSearchPanel = ViewBindings.findChildViewById(rootView, id);
      if (webMediaSearchPanel == null) {
        break missingId;
      }

      // The included image search panel is bound through its own binding class, which can throw
      // for a missing view inside it.
      id = R.id.web_media_search_panel_image_search_panel;
      View webMediaSearchPanelImageSearchPanel = ViewBindings.findChildViewById(rootView, id);
      if (webMediaSearchPanelImageSearchPanel == null) {
        break missingId;
      }
      ImageSearchPanelBinding binding_webMediaSearchPanelImageSearchPanel = ImageSearchPanelBinding.bind(webMediaSearchPanelImageSearchPanel);

      id = R.id.web_media_search_panel_input;
      // findChildViewById returns its result cast to the target type. The layout must use the
      // androidx.appcompat SearchView here, or the assignment throws ClassCastException.
      SearchView webMediaSearchPanelInput = ViewBindings.findChildViewById(rootView, id);
      if (webMediaSearchPanelInput == null) {
        break missingId;
      }

      id = R.id.web_media_search_panel_title;
      TextView webMediaSearchPanelTitle = ViewBindings.findChildViewById(rootView, id);
      if (webMediaSearchPanelTitle == null) {
        break missingId;
      }

      id = R.id.web_media_search_panel_toggle;
      // Toggle is a custom view class, and the layout element with this ID must be a Toggle.
      Toggle webMediaSearchPanelToggle = ViewBindings.findChildViewById(rootView, id);
      if (webMediaSearchPanelToggle == null) {
        break missingId;
      }

      // The included video search panel is bound like the image one, through its own binding.
      id = R.id.web_media_search_panel_video_search_panel;
      View webMediaSearchPanelVideoSearchPanel = ViewBindings.findChildViewById(rootView, id);
      if (webMediaSearchPanelVideoSearchPanel == null) {
        break missingId;
      }
      VideoSearchPanelBinding binding_webMediaSearchPanelVideoSearchPanel = VideoSearchPanelBinding.bind(webMediaSearchPanelVideoSearchPanel);

      id = R.id.web_option_btn;
      TextView webOptionBtn = ViewBindings.findChildViewById(rootView, id);
      if (webOptionBtn == null) {
        break missingId;
      }

      id = R.id.web_search_content_layout;
      LinearLayout webSearchContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (webSearchContentLayout == null) {
        break missingId;
      }

      id = R.id.web_search_layout;
      ConstraintLayout webSearchLayout = ViewBindings.findChildViewById(rootView, id);
      if (webSearchLayout == null) {
        break missingId;
      }

      id = R.id.web_search_unavailable_fix_btn;
      Button webSearchUnavailableFixBtn = ViewBindings.findChildViewById(rootView, id);
      if (webSearchUnavailableFixBtn == null) {
        break missingId;
      }

      id = R.id.web_search_unavailable_layout;
      LinearLayout webSearchUnavailableLayout = ViewBindings.findChildViewById(rootView, id);
      if (webSearchUnavailableLayout == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order. The root FrameLayout is passed
      // twice, once as rootView and once as searchMediaPanelRootView.
      return new AddMediaPanelBinding((FrameLayout) rootView, addContentBoardSourcesList,
          addContentTabs, boardOptionBtn, binding_imageSearchLegalLayout, searchMediaPanelRootView,
          binding_videoSearchLegalLayout, webMediaSearchPanel,
          binding_webMediaSearchPanelImageSearchPanel, webMediaSearchPanelInput,
          webMediaSearchPanelTitle, webMediaSearchPanelToggle, binding_webMediaSearchPanelVideoSearchPanel,
          webOptionBtn, webSearchContentLayout, webSearchLayout, webSearchUnavailableFixBtn,
          webSearchUnavailableLayout);
    }
    // Reached only through a break, so id still holds the last ID tried. Because the lookup order
    // is fixed, it is the first missing view in that order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
