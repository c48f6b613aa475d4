/*
 * Declares the binding for the pick_color layout. It holds the color wheel view and two bindable
 * variables, a moving-change listener and an ink properties state. Static factories either inflate
 * the layout or attach to a view that is already inflated. Each setter is abstract, so storing a
 * variable and scheduling a rebind is left to the subclass. The plain factory overloads forward to
 * the deprecated ones, passing DataBindingUtil's default component.
 */
package com.norletor.penpicker.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norletor.penpicker.R;

@SuppressWarnings({"unchecked","deprecation"})
public abstract class LayoutPickColorBinding extends ViewDataBinding {
  // Assigned once in the constructor from the mapped views, so it always refers to the wheel
  // inside this layout.
  @NonNull
  public final ColorPickerWheelView colorPickerWheel;

  // Written by the subclass setter and read back by getMovingChangeListener; null until a listener
  // is set.
  @Bindable
  protected ColorPickerWheelView.OnMoveChangingListener mMovingChangeListener;

  @Bindable
  protected InkPropertiesViewState mPen;

  protected LayoutPickColorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ColorPickerWheelView colorPickerWheel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colorPickerWheel = colorPickerWheel;
  }

  // Abstract so the concrete binding can record which variable changed before it rebinds.
  public abstract void setMovingChangeListener(@Nullable ColorPickerWheelView.OnMoveChangingListener movingChangeListener);

  public abstract void setPen(@Nullable InkPropertiesViewState pen);

  @Nullable
  public ColorPickerWheelView.OnMoveChangingListener getMovingChangeListener() {
    return mMovingChangeListener;
  }

  @Nullable
  public InkPropertiesViewState getPen() {
    return mPen;
  }

  @NonNull
  public static LayoutPickColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPickColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.pick_color. When attachToRoot is false, root only supplies
    // layout params and the view is not added to it.
    return ViewDataBinding.<LayoutPickColorBinding>inflateInternal(inflater, R.layout.pick_color, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutPickColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPickColorBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the root view's layout params are not resolved against any container.
    return ViewDataBinding.<LayoutPickColorBinding>inflateInternal(inflater, R.layout.pick_color, null, false, component);
  }

  @NonNull
  public static LayoutPickColorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPickColorBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a pick_color layout, or the cast to this binding type fails.
    return (LayoutPickColorBinding)bind(component, view, R.layout.pick_color);
  }
}
