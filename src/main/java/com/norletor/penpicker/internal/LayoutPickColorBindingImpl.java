/*
 * Concrete binding for pick_color that keeps the color wheel and four swatch images in step with
 * an observed pen state. A dirty-flag bitmask records what changed, and executeBindings updates
 * only the views those bits cover. Data flows both ways: the wheel's color listener writes its
 * color back into pen.customColor, and tapping swatch n copies recentColors[n-1] into customColor.
 * The pen is registered at observable slot 0, so its property changes reach onChangePen, which
 * sets flag bits and asks for a rebind. Setters and invalidateAll set bits under the object lock;
 * executeBindings reads and clears them under the same lock.
 */
package com.norletor.penpicker.internal;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletor.penpicker.BR;

/**
 * Implementing this Listener lets the four click listeners built in the constructor all call back
 * into _internalCallbackOnClick, told apart by source ids 1 to 4.
 */
public class LayoutPickColorBindingImpl extends LayoutPickColorBinding implements com.norletor.penpicker.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Both are null, so mapBindings maps no included layouts and no views that have only an
        // id.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView2;
    @NonNull
    private final android.widget.ImageView mboundView3;
    @NonNull
    private final android.widget.ImageView mboundView4;
    @NonNull
    private final android.widget.ImageView mboundView5;
    /**
     * mCallback1 to mCallback4 are attached to mboundView2 to mboundView5 on the initial pass,
     * carrying source ids 1 to 4.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener colorPickerWheelcolorAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Attached to the wheel only on the initial pass through BindingAdapters.setColorListener,
        // and runs when the wheel reports a color change.
        @Override
        public void onChange() {
            // Inverse of pen.customColor
            int ink_customColor = colorPickerWheel.getColor();
            // pen is InkPropertiesViewState
            InkPropertiesViewState pen = mPen;
            // pen != null
            boolean pen_JavaLangObjectNull = false;
            // pen.customColor
            int penCustomColor = 0;
            // pen.customColor = ink_customColor
            boolean penCustomColorJavaLangObjectNull = false;



            // With no pen bound, the wheel's color is dropped and nothing is written.
            pen_JavaLangObjectNull = (pen) != (null);
            if (pen_JavaLangObjectNull) {




                penCustomColor = ink_customColor;
                penCustomColorJavaLangObjectNull = true;
            }
            if(penCustomColorJavaLangObjectNull) {
                pen.setCustomColor(penCustomColor);
            }
        }
    };
    // dirty flags: 0x1 pen, 0x2 movingChangeListener, 0x4 pen.customColor,
    // 0x8 pen.recentColors, 0x10 initial binding
    private long mDirtyFlags = 0xffffffffffffffffL;

    public LayoutPickColorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings gathers 6 views into an array by their binding index: 0 is the root, 1 the
        // wheel, and 2 to 5 the swatches.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LayoutPickColorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 gives one observable slot, which setPen uses as slot 0.
        super(bindingComponent, root, 1
            , (com.norletor.penpicker.internal.ColorPickerWheelView) bindings[1]
            );
        // The tags used to find views during mapping are cleared, so they don't stay as view tags.
        this.colorPickerWheel.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.ImageView) bindings[5];
        this.mboundView5.setTag(null);
        // Links the root view to this binding, so binding lookups on that view return this
        // instance.
        setRootTag(root);
        // listeners
        mCallback3 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 3);
        mCallback4 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 4);
        mCallback1 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 2);
        // Runs after the callbacks are built, so the first pass can attach them under the 0x10
        // bit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned, not OR-ed, because 0x10 is part of every mask in executeBindings and
                // so already refreshes every view.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means some view still holds stale data.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for an id this layout does not declare, so the caller can tell the
        // variable was ignored.
        if (BR.movingChangeListener == variableId) {
            setMovingChangeListener((com.norletor.penpicker.internal.ColorPickerWheelView.OnMoveChangingListener) variable);
        }
        else if (BR.pen == variableId) {
            setPen((InkPropertiesViewState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMovingChangeListener(@Nullable com.norletor.penpicker.internal.ColorPickerWheelView.OnMoveChangingListener movingChangeListener) {
        // The field is set before the flag, so the next executeBindings reads the new listener;
        // bit 0x2 only triggers setOnMovingListener (mask 0x12).
        this.mMovingChangeListener = movingChangeListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.movingChangeListener);
        super.requestRebind();
    }
    @Override
    public void setPen(@Nullable InkPropertiesViewState pen) {
        // Moves the observer at slot 0 from the old pen to the new one, or drops it if pen is
        // null, so later pen property changes reach onFieldChange.
        updateRegistration(0, pen);
        this.mPen = pen;
        synchronized(this) {
            // Bit 0x1 refreshes the wheel color, the swatch activation and the swatch tints.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.pen);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is ever registered; any other slot returns false and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangePen((InkPropertiesViewState) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a pen property id to a dirty bit: _all gives 0x1, customColor gives 0x4 and
     * recentColors gives 0x8. Returning true asks for a rebind, and an unknown id returns false.
     */
    private boolean onChangePen(InkPropertiesViewState Pen, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.customColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.recentColors) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing together means a change that arrives during this pass sets
            // fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.norletor.penpicker.internal.ColorPickerWheelView.OnMoveChangingListener movingChangeListener = mMovingChangeListener;
        int colorInt = 0;
        // pen is InkPropertiesViewState
        InkPropertiesViewState pen = mPen;
        // pen.recentColors[3]
        int penRecentColorsArrayIndex3 = 0;
        // penCustomColor == pen.recentColors[3]
        boolean penCustomColorPenRecentColorsArrayIndex3 = false;
        // penCustomColor == pen.recentColors[0]
        boolean penCustomColorPenRecentColorsArrayIndex0 = false;
        // pen.recentColors[0]
        int penRecentColorsArrayIndex0 = 0;
        // pen.recentColors[1]
        int penRecentColorsArrayIndex1 = 0;
        // penCustomColor == pen.recentColors[1]
        boolean penCustomColorPenRecentColorsArrayIndex1 = false;
        // pen.recentColors[2]
        int penRecentColorsArrayIndex2 = 0;
        // penCustomColor == pen.recentColors[2]
        boolean penCustomColorPenRecentColorsArrayIndex2 = false;
        // Read from pen
        int[] penRecentColors = null;
        // Read from pen
        int penCustomColor = 0;

        // Skipped when only the listener changed (0x2), so the pen is not read for a listener
        // swap.
        if ((dirtyFlags & 0x1dL) != 0) {

            // With a null pen every read stays 0, so all four comparisons below are 0 == 0 and
            // every swatch is marked activated.
            if (pen != null) {
                // read pen.recentColors
                penRecentColors = pen.getRecentColors();
                // read pen.customColor
                penCustomColor = pen.getCustomColor();
            }

            if (penRecentColors != null) {
                // read pen.recentColors[3]
                penRecentColorsArrayIndex3 = androidx.databinding.ViewDataBinding.getFromArray(penRecentColors, 3);
                // read pen.recentColors[0]
                penRecentColorsArrayIndex0 = androidx.databinding.ViewDataBinding.getFromArray(penRecentColors, 0);
                // read pen.recentColors[1]
                penRecentColorsArrayIndex1 = androidx.databinding.ViewDataBinding.getFromArray(penRecentColors, 1);
                // read pen.recentColors[2]
                penRecentColorsArrayIndex2 = androidx.databinding.ViewDataBinding.getFromArray(penRecentColors, 2);
            }
            // A swatch is activated when its recent color equals the custom color. Duplicate
            // colors can activate several swatches at once.
            penCustomColorPenRecentColorsArrayIndex3 = (penRecentColorsArrayIndex3) == (penCustomColor);
            penCustomColorPenRecentColorsArrayIndex0 = (penRecentColorsArrayIndex0) == (penCustomColor);
            penCustomColorPenRecentColorsArrayIndex1 = (penRecentColorsArrayIndex1) == (penCustomColor);
            penCustomColorPenRecentColorsArrayIndex2 = (penRecentColorsArrayIndex2) == (penCustomColor);
            colorInt = penCustomColor;
        }

        // 0x15 leaves out the recentColors bit, so a change to the recent list alone does not
        // reset the wheel. 0x15 is a subset of 0x1d, so colorInt was just read.
        if ((dirtyFlags & 0x15L) != 0) {

                this.colorPickerWheel.setColor(colorInt);
        }
        // Only the initial pass attaches listeners, so they are set once for the life of the
        // binding.
        if ((dirtyFlags & 0x10L) != 0) {

                com.norletor.penpicker.internal.BindingAdapters.setColorListener(this.colorPickerWheel, colorPickerWheelcolorAttrChanged);
                this.mboundView2.setOnClickListener(mCallback1);
                this.mboundView3.setOnClickListener(mCallback2);
                this.mboundView4.setOnClickListener(mCallback3);
                this.mboundView5.setOnClickListener(mCallback4);
        }
        // 0x12 covers a listener change and the initial pass; a null listener is passed straight
        // to the wheel.
        if ((dirtyFlags & 0x12L) != 0) {

                this.colorPickerWheel.setOnMovingListener(movingChangeListener);
        }
        if ((dirtyFlags & 0x1dL) != 0) {

            // setActivated needs API level 11 or higher, so older builds skip swatch highlighting.
            if(getBuildSdkInt() >= 11) {
                this.mboundView2.setActivated(penCustomColorPenRecentColorsArrayIndex0);
                this.mboundView3.setActivated(penCustomColorPenRecentColorsArrayIndex1);
                this.mboundView4.setActivated(penCustomColorPenRecentColorsArrayIndex2);
                this.mboundView5.setActivated(penCustomColorPenRecentColorsArrayIndex3);
            }
        }
        // 0x19 leaves out customColor, so choosing a color re-tints nothing. The values were read
        // in the 0x1d block, which covers every bit in 0x19.
        if ((dirtyFlags & 0x19L) != 0) {

                com.norletor.penpicker.internal.BindingAdapters.setStrokedColor(this.mboundView2, penRecentColorsArrayIndex0);
                com.norletor.penpicker.internal.BindingAdapters.setStrokedColor(this.mboundView3, penRecentColorsArrayIndex1);
                com.norletor.penpicker.internal.BindingAdapters.setStrokedColor(this.mboundView4, penRecentColorsArrayIndex2);
                com.norletor.penpicker.internal.BindingAdapters.setStrokedColor(this.mboundView5, penRecentColorsArrayIndex3);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            // Swatch mboundView2: selects recentColors[0] as the pen's custom color.
            case 1: {
                // pen is InkPropertiesViewState
                InkPropertiesViewState pen = mPen;
                // pen != null
                boolean pen_JavaLangObjectNull = false;
                // pen.recentColors != null
                boolean penRecentColorsJavaLangObjectNull = false;
                // pen.recentColors
                int[] penRecentColors = null;



                pen_JavaLangObjectNull = (pen) != (null);
                if (pen_JavaLangObjectNull) {




                    penRecentColors = pen.getRecentColors();

                    penRecentColorsJavaLangObjectNull = (penRecentColors) != (null);
                    if(penRecentColorsJavaLangObjectNull) {
                        pen.setCustomColor(androidx.databinding.ViewDataBinding.getFromArray(penRecentColors, 0));
                    }
                }
                break;
            }
            // Swatch mboundView3 selects recentColors[1].
            case 2: {
                // pen is InkPropertiesViewState
                InkPropertiesViewState pen = mPen;
                // pen != null
                boolean pen_JavaLangObjectNull = false;
                // pen.recentColors != null
                boolean penRecentColorsJavaLangObjectNull = false;
                // pen.recentColors
                int[] penRecentColors = null;



                pen_JavaLangObjectNull = (pen) != (null);
                if (pen_JavaLangObjectNull) {




                    penRecentColors = pen.getRecentColors();

                    penRecentColorsJavaLangObjectNull = (penRecentColors) != (null);
                    if(penRecentColorsJavaLangObjectNull) {
                        pen.setCustomColor(androidx.databinding.ViewDataBinding.getFromArray(penRecentColors, 1));
                    }
                }
                break;
            }
            // Swatch mboundView4 selects recentColors[2].
            case 3: {
                // pen is InkPropertiesViewState
                InkPropertiesViewState pen = mPen;
                // pen != null
                boolean pen_JavaLangObjectNull = false;
                // pen.recentColors != null
                boolean penRecentColorsJavaLangObjectNull = false;
                // pen.recentColors
                int[] penRecentColors = null;



                pen_JavaLangObjectNull = (pen) != (null);
                if (pen_JavaLangObjectNull) {




                    penRecentColors = pen.getRecentColors();

                    penRecentColorsJavaLangObjectNull = (penRecentColors) != (null);
                    if(penRecentColorsJavaLangObjectNull) {
                        pen.setCustomColor(androidx.databinding.ViewDataBinding.getFromArray(penRecentColors, 2));
                    }
                }
                break;
            }
            // Swatch mboundView5 selects recentColors[3]; a shorter array gives 0 through
            // getFromArray.
            case 4: {
                // pen is InkPropertiesViewState
                InkPropertiesViewState pen = mPen;
                // pen != null
                boolean pen_JavaLangObjectNull = false;
                // pen.recentColors != null
                boolean penRecentColorsJavaLangObjectNull = false;
                // pen.recentColors
                int[] penRecentColors = null;



                pen_JavaLangObjectNull = (pen) != (null);
                if (pen_JavaLangObjectNull) {




                    penRecentColors = pen.getRecentColors();

                    penRecentColorsJavaLangObjectNull = (penRecentColors) != (null);
                    if(penRecentColorsJavaLangObjectNull) {
                        pen.setCustomColor(androidx.databinding.ViewDataBinding.getFromArray(penRecentColors, 3));
                    }
                }
                break;
            }
        }
    }
}
