/*
 * Binds a layout with a LinearLayout root that holds a ColorPickerWheelView and four ImageViews.
 * inflate creates the views from R.layout.pick_color and passes the root to bind. bind finds each
 * child by ID and fails fast on the first one that is absent. Otherwise it stores all five
 * children, together with the root, in final public fields that callers use directly.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.norletor.iqplayer.R;
import com.norletor.penpicker.internal.ColorPickerWheelView;

public final class PickColorBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ColorPickerWheelView colorPickerWheel;

  /**
   * The four recent-color views are separate fields rather than an array, so code that walks over
   * them has to name each field itself.
   */
  @NonNull
  public final ImageView recentColor1;

  @NonNull
  public final ImageView recentColor2;

  @NonNull
  public final ImageView recentColor3;

  @NonNull
  public final ImageView recentColor4;

  public View getRoot() {
    return getRootView();
  }

  private PickColorBinding(@NonNull LinearLayout rootView,
      @NonNull ColorPickerWheelView colorPickerWheel, @NonNull ImageView recentColor1,
      @NonNull ImageView recentColor2, @NonNull ImageView recentColor3,
      @NonNull ImageView recentColor4) {
    this.rootView = rootView;
    this.colorPickerWheel = colorPickerWheel;
    this.recentColor1 = recentColor1;
    this.recentColor2 = recentColor2;
    this.recentColor3 = recentColor3;
    this.recentColor4 = recentColor4;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static PickColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PickColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null here, as it is when called from the one-argument overload. Passing false
    // keeps the inflater from attaching, so the root is attached below only when attachToParent
    // asks for it.
    View root = inflater.inflate(R.layout.pick_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickColorBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order: the wheel, then recentColor1 through recentColor4. id is overwritten
    // before each one, so a break leaves it at the first view not found. For example, it is
    // recentColor3 if the wheel and the first two recent colors exist.
    missingId: {
      id = R.id.colorPickerWheel;
      ColorPickerWheelView colorPickerWheel = ViewBindings.findChildViewById(rootView, R.id.colorPickerWheel);
      if (colorPickerWheel == null) {
        break missingId;
      }

      id = R.id.recentColor1;
      ImageView recentColor1 = ViewBindings.findChildViewById(rootView, R.id.recentColor1);
      if (recentColor1 == null) {
        break missingId;
      }

      id = R.id.recentColor2;
      ImageView recentColor2 = ViewBindings.findChildViewById(rootView, R.id.recentColor2);
      if (recentColor2 == null) {
        break missingId;
      }

      id = R.id.recentColor3;
      ImageView recentColor3 = ViewBindings.findChildViewById(rootView, R.id.recentColor3);
      if (recentColor3 == null) {
        break missingId;
      }

      id = R.id.recentColor4;
      ImageView recentColor4 = ViewBindings.findChildViewById(rootView, R.id.recentColor4);
      if (recentColor4 == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null, which is what makes every public
      // field safe to dereference without checks.
      return new PickColorBinding((LinearLayout) rootView, colorPickerWheel, recentColor1,
          recentColor2, recentColor3, recentColor4);
    }
    // Reached only through a break, so id always names a view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
