/*
 * Declares the binding for the pick_properties layout. It exposes public references to the
 * layout's image views and frame layouts, plus four bindable variables: an ink properties state,
 * two Boolean flags and an Integer color. Each setter is abstract, so how a value is stored and
 * applied to the views is left to a subclass. Static factories either inflate
 * R.layout.pick_properties or attach to a view that is already inflated. The plain factory
 * overloads forward to the deprecated ones, passing DataBindingUtil's default component.
 */
package com.norletor.penpicker.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norletor.penpicker.R;

@SuppressWarnings({"unchecked","deprecation"})
public abstract class LayoutPickPropertiesBinding extends ViewDataBinding {
  // The view fields are public and final. Each is assigned once in the constructor from the mapped
  // layout, so callers can reach the views without a lookup.
  @NonNull
  public final ImageView highligterPreset1;

  @NonNull
  public final ImageView highligterPreset2;

  @NonNull
  public final ImageView highligterPreset3;

  @NonNull
  public final ImageView highligterPreset4;

  @NonNull
  public final ImageView more;

  @NonNull
  public final ImageView penHighlighter;

  @NonNull
  public final FrameLayout penHighlighterFrame;

  @NonNull
  public final ImageView penInk2text;

  @NonNull
  public final FrameLayout penInk2textFrame;

  @NonNull
  public final ImageView penRegular;

  @NonNull
  public final FrameLayout penRegularFrame;

  @NonNull
  public final ImageView regularPreset1;

  @NonNull
  public final ImageView regularPreset2;

  @NonNull
  public final ImageView regularPreset3;

  @NonNull
  public final ImageView regularPreset4;

  @NonNull
  public final ImageView regularPreset5;

  @NonNull
  public final ImageView regularPreset6;

  @NonNull
  public final ImageView regularPreset7;

  @NonNull
  public final FrameLayout thickness1;

  @NonNull
  public final FrameLayout thickness4;

  @NonNull
  public final FrameLayout thickness8;

  // Each bindable field is null until its setter runs; the getters return the last stored value.
  @Bindable
  protected InkPropertiesViewState mInk;

  // These are boxed types, so they may be null. Unboxing the result of getTypesSupported,
  // getFingerInkSupported or getMoreBackgroundColor when it is null throws NullPointerException.
  @Bindable
  protected Boolean mTypesSupported;

  @Bindable
  protected Boolean mFingerInkSupported;

  @Bindable
  protected Integer mMoreBackgroundColor;

  // The parameters must arrive in exactly this order. Many share the types ImageView or
  // FrameLayout, so a swapped argument still compiles but wires the wrong view to a field.
  protected LayoutPickPropertiesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView highligterPreset1, ImageView highligterPreset2, ImageView highligterPreset3,
      ImageView highligterPreset4, ImageView more, ImageView penHighlighter,
      FrameLayout penHighlighterFrame, ImageView penInk2text, FrameLayout penInk2textFrame,
      ImageView penRegular, FrameLayout penRegularFrame, ImageView regularPreset1,
      ImageView regularPreset2, ImageView regularPreset3, ImageView regularPreset4,
      ImageView regularPreset5, ImageView regularPreset6, ImageView regularPreset7,
      FrameLayout thickness1, FrameLayout thickness4, FrameLayout thickness8) {
    // _localFieldCount sets how many observable slots the base binding reserves for variables it
    // watches.
    super(_bindingComponent, _root, _localFieldCount);
    this.highligterPreset1 = highligterPreset1;
    this.highligterPreset2 = highligterPreset2;
    this.highligterPreset3 = highligterPreset3;
    this.highligterPreset4 = highligterPreset4;
    this.more = more;
    this.penHighlighter = penHighlighter;
    this.penHighlighterFrame = penHighlighterFrame;
    this.penInk2text = penInk2text;
    this.penInk2textFrame = penInk2textFrame;
    this.penRegular = penRegular;
    this.penRegularFrame = penRegularFrame;
    this.regularPreset1 = regularPreset1;
    this.regularPreset2 = regularPreset2;
    this.regularPreset3 = regularPreset3;
    this.regularPreset4 = regularPreset4;
    this.regularPreset5 = regularPreset5;
    this.regularPreset6 = regularPreset6;
    this.regularPreset7 = regularPreset7;
    this.thickness1 = thickness1;
    this.thickness4 = thickness4;
    this.thickness8 = thickness8;
  }

  // Abstract, so this class never stores ink itself; a subclass decides how the value is recorded
  // and applied.
  public abstract void setInk(@Nullable InkPropertiesViewState ink);

  public abstract void setTypesSupported(@Nullable Boolean typesSupported);

  public abstract void setFingerInkSupported(@Nullable Boolean fingerInkSupported);

  // The color is passed as a nullable Integer rather than an int, so callers can clear it with
  // null.
  public abstract void setMoreBackgroundColor(@Nullable Integer moreBackgroundColor);

  @Nullable
  public InkPropertiesViewState getInk() {
    return mInk;
  }

  @Nullable
  public Boolean getTypesSupported() {
    return mTypesSupported;
  }

  @Nullable
  public Boolean getFingerInkSupported() {
    return mFingerInkSupported;
  }

  @Nullable
  public Integer getMoreBackgroundColor() {
    return mMoreBackgroundColor;
  }

  @NonNull
  public static LayoutPickPropertiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the component overload with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPickPropertiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params and the inflated view is not
    // added to it.
    return ViewDataBinding.<LayoutPickPropertiesBinding>inflateInternal(inflater, R.layout.pick_properties, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutPickPropertiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPickPropertiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view's layout params are not resolved against any
    // container.
    return ViewDataBinding.<LayoutPickPropertiesBinding>inflateInternal(inflater, R.layout.pick_properties, null, false, component);
  }

  @NonNull
  public static LayoutPickPropertiesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPickPropertiesBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a pick_properties layout, or the cast to this binding type
    // fails.
    return (LayoutPickPropertiesBinding)bind(component, view, R.layout.pick_properties);
  }
}
