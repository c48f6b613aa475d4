/*
 * Binds the templates_panel_view layout, a FrameLayout root holding buttons, titles, a border view
 * and four nested sub-layouts. inflate passes the new root to bind, which looks up each required
 * id in turn and throws a NullPointerException with the resource name of the first one missing.
 * The three templates_category_*_view children are each bound with
 * TemplatesCategoryViewBinding.bind, and templates_default_category_view with
 * TemplatesDefaultViewBinding.bind. A panel binding therefore exists only when those nested lists
 * are present too, and their RecyclerViews are reached through this one object.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.norletor.iqplayer.R;

public final class TemplatesPanelViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout fileLinearLayout;

  @NonNull
  public final MaterialButton newFileButton;

  @NonNull
  public final MaterialButton openFileLibraryButton;

  @NonNull
  public final TextView openFiles;

  @NonNull
  public final TextView templatesCategoriesTitle;

  /**
   * Binding for the templates_category_one_view child: its templatesCategoryList is reached
   * through this field, and its getRoot is that child view itself.
   */
  @NonNull
  public final TemplatesCategoryViewBinding templatesCategoryOneView;

  @NonNull
  public final TemplatesCategoryViewBinding templatesCategoryThreeView;

  @NonNull
  public final TemplatesCategoryViewBinding templatesCategoryTwoView;

  @NonNull
  public final TextView templatesDefaultCategoryTitle;

  /**
   * Bound from templates_default_category_view; its templatesDefaultList is the RecyclerView
   * inside that child.
   */
  @NonNull
  public final TemplatesDefaultViewBinding templatesDefaultCategoryView;

  @NonNull
  public final View templatesPanelBorder;

  @NonNull
  public final TextView templatesPanelCategoryOneButton;

  @NonNull
  public final TextView templatesPanelCategoryThreeButton;

  @NonNull
  public final TextView templatesPanelCategoryTwoButton;

  @NonNull
  public final TextView templatesPanelExternalFilesButton;

  /**
   * The nested bindings arrive already bound, so building this object does no lookups of its own.
   */
  private TemplatesPanelViewBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout fileLinearLayout, @NonNull MaterialButton newFileButton,
      @NonNull MaterialButton openFileLibraryButton, @NonNull TextView openFiles,
      @NonNull TextView templatesCategoriesTitle,
      @NonNull TemplatesCategoryViewBinding templatesCategoryOneView,
      @NonNull TemplatesCategoryViewBinding templatesCategoryThreeView,
      @NonNull TemplatesCategoryViewBinding templatesCategoryTwoView,
      @NonNull TextView templatesDefaultCategoryTitle,
      @NonNull TemplatesDefaultViewBinding templatesDefaultCategoryView,
      @NonNull View templatesPanelBorder, @NonNull TextView templatesPanelCategoryOneButton,
      @NonNull TextView templatesPanelCategoryThreeButton,
      @NonNull TextView templatesPanelCategoryTwoButton,
      @NonNull TextView templatesPanelExternalFilesButton) {
    this.rootView = rootView;
    this.fileLinearLayout = fileLinearLayout;
    this.newFileButton = newFileButton;
    this.openFileLibraryButton = openFileLibraryButton;
    this.openFiles = openFiles;
    this.templatesCategoriesTitle = templatesCategoriesTitle;
    this.templatesCategoryOneView = templatesCategoryOneView;
    this.templatesCategoryThreeView = templatesCategoryThreeView;
    this.templatesCategoryTwoView = templatesCategoryTwoView;
    this.templatesDefaultCategoryTitle = templatesDefaultCategoryTitle;
    this.templatesDefaultCategoryView = templatesDefaultCategoryView;
    this.templatesPanelBorder = templatesPanelBorder;
    this.templatesPanelCategoryOneButton = templatesPanelCategoryOneButton;
    this.templatesPanelCategoryThreeButton = templatesPanelCategoryThreeButton;
    this.templatesPanelCategoryTwoButton = templatesPanelCategoryTwoButton;
    this.templatesPanelExternalFilesButton = templatesPanelExternalFilesButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplatesPanelViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatesPanelViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives the inflated panel root; when attachToParent
    // is set, addView below attaches it.
    View root = inflater.inflate(R.layout.templates_panel_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatesPanelViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block keeps the success path: a failed lookup breaks out with id naming the
    // missing view, and a full set returns inside the block.
    missingId: {
      id = R.id.file_linear_layout;
      ConstraintLayout fileLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (fileLinearLayout == null) {
        break missingId;
      }

      id = R.id.new_file_button;
      MaterialButton newFileButton = ViewBindings.findChildViewById(rootView, id);
      if (newFileButton == null) {
        break missingId;
      }

      id = R.id.open_file_library_button;
      MaterialButton openFileLibraryButton = ViewBindings.findChildViewById(rootView, id);
      if (openFileLibraryButton == null) {
        break missingId;
      }

      id = R.id.open_files;
      TextView openFiles = ViewBindings.findChildViewById(rootView, id);
      if (openFiles == null) {
        break missingId;
      }

      id = R.id.templates_categories_title;
      TextView templatesCategoriesTitle = ViewBindings.findChildViewById(rootView, id);
      if (templatesCategoriesTitle == null) {
        break missingId;
      }

      // Nested views are fetched as plain View and then handed to their own binding's bind.
      id = R.id.templates_category_one_view;
      View templatesCategoryOneView = ViewBindings.findChildViewById(rootView, id);
      if (templatesCategoryOneView == null) {
        break missingId;
      }
      // The inner bind runs at once, before the next lookup here. If the child lacks
      // templates_category_list, the exception comes from TemplatesCategoryViewBinding and names
      // that inner id, not one of this panel's ids.
      TemplatesCategoryViewBinding binding_templatesCategoryOneView = TemplatesCategoryViewBinding.bind(templatesCategoryOneView);

      // Category three is checked before category two, so if both are missing the message names
      // templates_category_three_view.
      id = R.id.templates_category_three_view;
      View templatesCategoryThreeView = ViewBindings.findChildViewById(rootView, id);
      if (templatesCategoryThreeView == null) {
        break missingId;
      }
      TemplatesCategoryViewBinding binding_templatesCategoryThreeView = TemplatesCategoryViewBinding.bind(templatesCategoryThreeView);

      id = R.id.templates_category_two_view;
      View templatesCategoryTwoView = ViewBindings.findChildViewById(rootView, id);
      if (templatesCategoryTwoView == null) {
        break missingId;
      }
      TemplatesCategoryViewBinding binding_templatesCategoryTwoView = TemplatesCategoryViewBinding.bind(templatesCategoryTwoView);

      id = R.id.templates_default_category_title;
      TextView templatesDefaultCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (templatesDefaultCategoryTitle == null) {
        break missingId;
      }

      id = R.id.templates_default_category_view;
      View templatesDefaultCategoryView = ViewBindings.findChildViewById(rootView, id);
      if (templatesDefaultCategoryView == null) {
        break missingId;
      }
      // As with the category views, the default list's own check runs here, and a missing
      // templates_default_list is reported under that inner id.
      TemplatesDefaultViewBinding binding_templatesDefaultCategoryView = TemplatesDefaultViewBinding.bind(templatesDefaultCategoryView);

      // The border is kept as a plain View, so a view of any type with this id is accepted.
      id = R.id.templates_panel_border;
      View templatesPanelBorder = ViewBindings.findChildViewById(rootView, id);
      if (templatesPanelBorder == null) {
        break missingId;
      }

      id = R.id.templates_panel_category_one_button;
      // A view with this id that is not a TextView fails with ClassCastException at this
      // assignment rather than with the missing-id message.
      TextView templatesPanelCategoryOneButton = ViewBindings.findChildViewById(rootView, id);
      if (templatesPanelCategoryOneButton == null) {
        break missingId;
      }

      id = R.id.templates_panel_category_three_button;
      TextView templatesPanelCategoryThreeButton = ViewBindings.findChildViewById(rootView, id);
      if (templatesPanelCategoryThreeButton == null) {
        break missingId;
      }

      id = R.id.templates_panel_category_two_button;
      TextView templatesPanelCategoryTwoButton = ViewBindings.findChildViewById(rootView, id);
      if (templatesPanelCategoryTwoButton == null) {
        break missingId;
      }

      id = R.id.templates_panel_external_files_button;
      TextView templatesPanelExternalFilesButton = ViewBindings.findChildViewById(rootView, id);
      if (templatesPanelExternalFilesButton == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after every lookup has succeeded, so a wrongly
      // typed root whose children are all present fails at this cast.
      return new TemplatesPanelViewBinding((FrameLayout) rootView, fileLinearLayout, newFileButton,
          openFileLibraryButton, openFiles, templatesCategoriesTitle,
          binding_templatesCategoryOneView, binding_templatesCategoryThreeView,
          binding_templatesCategoryTwoView, templatesDefaultCategoryTitle,
          binding_templatesDefaultCategoryView, templatesPanelBorder,
          templatesPanelCategoryOneButton, templatesPanelCategoryThreeButton,
          templatesPanelCategoryTwoButton, templatesPanelExternalFilesButton);
    }
    // Only this panel's own lookups reach here; nested failures throw from inside the nested bind.
    // For example, a missing external files button gives "Missing required view with ID:
    // com.norletor.iqplayer:id/templates_panel_external_files_button" after every other view,
    // nested ones included, was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
