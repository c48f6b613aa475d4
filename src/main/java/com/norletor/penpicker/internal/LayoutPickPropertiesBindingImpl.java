/*
 * Binds an InkPropertiesViewState and two Boolean flags to the pen picker layout. The layout holds
 * pen-type frames, thickness buttons, regular and highlighter color presets, a custom color slot,
 * a StrokePreview and a finger-ink switch. Setters and ink field changes OR bits into mDirtyFlags
 * and request a rebind. executeBindings then snapshots and clears those bits and updates only the
 * views whose masks match. Clicks and switch toggles flow the other way: each listener carries a
 * source id, and the callback switch uses it to write the chosen type, thickness, color or
 * finger-ink state into the current ink object, whose change notifications drive the next rebind.
 */
package com.norletor.penpicker.internal;

import android.view.View;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import com.norletor.bindings.cwbdocument.HighlighterType;
import com.norletor.penpicker.BR;
import com.norletor.penpicker.Location;
import com.norletor.penpicker.R;

/**
 * Implements both callback Listener interfaces so that this one instance receives every click and
 * checked-change raised by its own views.
 */
public class LayoutPickPropertiesBindingImpl extends LayoutPickPropertiesBinding implements com.norletor.penpicker.generated.callback.OnClickListener.Listener, com.norletor.penpicker.generated.callback.OnCheckedChangeListener.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that are found by id instead of by binding tag. Each value is a slot in the array
     * filled by mapBindings, so slots 33 to 36 reach the superclass constructor as the
     * pen_regular, pen_highlighter, pen_ink2text and more views.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.pen_regular, 33);
        sViewsWithIds.put(R.id.pen_highlighter, 34);
        sViewsWithIds.put(R.id.pen_ink2text, 35);
        sViewsWithIds.put(R.id.more, 36);
    }
    // dirty flags:
    // 0x1 ink, 0x2 fingerInkSupported, 0x4 typesSupported, 0x10 ink.color, 0x20 ink.thickness,
    // 0x40 ink.inkType, 0x80 ink.location, 0x100 ink.fingerInkEnabled, 0x200 ink.customColor,
    // 0x400 invalidate all
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.LinearLayout mboundView1;
    /**
     * Row whose visibility follows typesSupported, together with mboundView6.
     */
    private final android.widget.LinearLayout mboundView10;
    /**
     * mboundView12, mboundView14 and mboundView16 receive BindingAdapters.setHeight with the MIN,
     * MED and MAX thickness levels, each paired with the current ink type.
     */
    private final android.view.View mboundView12;
    private final android.view.View mboundView14;
    private final android.view.View mboundView16;
    /**
     * Stroke settings row. It is VISIBLE for ink types 1 and 3 and INVISIBLE otherwise, and it is
     * positioned by ink.location.
     */
    private final android.widget.LinearLayout mboundView17;
    /**
     * Preview that receives the ink color, ink type and thickness whenever their masks fire.
     */
    private final com.norletor.penpicker.StrokePreview mboundView2;
    /**
     * Custom color slot. It is activated when the ink color matches none of the seven regular
     * presets, and its stroke color is ink.customColor.
     */
    private final android.widget.FrameLayout mboundView25;
    /**
     * Highlighter preset row. It is VISIBLE only for ink type 2, and it is positioned by
     * ink.location.
     */
    private final android.widget.LinearLayout mboundView26;
    /**
     * Hidden together with mboundView5 when fingerInkSupported is false or null, and positioned by
     * ink.location.
     */
    private final android.widget.LinearLayout mboundView3;
    /**
     * mboundView31 and mboundView32 are the Blue and Red highlighter presets, next to the four
     * named highligterPreset views.
     */
    private final android.widget.ImageView mboundView31;
    private final android.widget.ImageView mboundView32;
    /**
     * Finger-ink switch. Its checked state follows ink.fingerInkEnabled, and each toggle goes back
     * through mCallback5.
     */
    private final android.widget.Switch mboundView4;
    private final android.widget.LinearLayout mboundView5;
    private final android.widget.LinearLayout mboundView6;
    // listeners
    private final View.OnClickListener mCallback17;
    private final View.OnClickListener mCallback18;
    private final View.OnClickListener mCallback19;
    private final View.OnClickListener mCallback20;
    private final View.OnClickListener mCallback21;
    private final View.OnClickListener mCallback22;
    private final View.OnClickListener mCallback23;
    private final View.OnClickListener mCallback24;
    /**
     * This is the only checked-change listener. It is attached to the switch mboundView4 with
     * source id 1.
     */
    private final CompoundButton.OnCheckedChangeListener mCallback5;
    /**
     * For each click listener, the source id is its number minus 4 (mCallback6 is id 2,
     * mCallback24 is id 20): ids 2 to 4 are pen type frames, 5 to 7 thickness buttons, 8 to 14
     * regular presets 1 to 7, 15 to 18 highligterPreset1 to 4, and 19 and 20 are mboundView31 and
     * mboundView32.
     */
    private final View.OnClickListener mCallback6;
    private final View.OnClickListener mCallback7;
    private final View.OnClickListener mCallback8;
    private final View.OnClickListener mCallback9;
    private final View.OnClickListener mCallback10;
    private final View.OnClickListener mCallback11;
    private final View.OnClickListener mCallback12;
    private final View.OnClickListener mCallback13;
    private final View.OnClickListener mCallback14;
    private final View.OnClickListener mCallback15;
    private final View.OnClickListener mCallback16;

    /**
     * mapBindings walks root and fills a 37-slot array, indices 0 to 36, with the tagged views and
     * the views listed in sViewsWithIds. Index 37 would be out of range, so a new bound view needs
     * a larger count.
     */
    public LayoutPickPropertiesBindingImpl(DataBindingComponent bindingComponent, android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 37, sIncludes, sViewsWithIds));
    }
    private LayoutPickPropertiesBindingImpl(DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The number 1 is the count of observed local fields, and slot 0 is used by setInk. The
        // casts must match the view types in the layout, or construction fails with a
        // ClassCastException.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[36]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.FrameLayout) bindings[15]
            );
        // Clearing each view's tag after lookup removes the layout marker that mapBindings used to
        // find it, so the tag is free for other use.
        this.highligterPreset1.setTag(null);
        this.highligterPreset2.setTag(null);
        this.highligterPreset3.setTag(null);
        this.highligterPreset4.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.LinearLayout) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView12 = (android.view.View) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView14 = (android.view.View) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView16 = (android.view.View) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.LinearLayout) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView2 = (com.norletor.penpicker.StrokePreview) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView25 = (android.widget.FrameLayout) bindings[25];
        this.mboundView25.setTag(null);
        this.mboundView26 = (android.widget.LinearLayout) bindings[26];
        this.mboundView26.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView31 = (android.widget.ImageView) bindings[31];
        this.mboundView31.setTag(null);
        this.mboundView32 = (android.widget.ImageView) bindings[32];
        this.mboundView32.setTag(null);
        this.mboundView4 = (android.widget.Switch) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.penHighlighterFrame.setTag(null);
        this.penInk2textFrame.setTag(null);
        this.penRegularFrame.setTag(null);
        this.regularPreset1.setTag(null);
        this.regularPreset2.setTag(null);
        this.regularPreset3.setTag(null);
        this.regularPreset4.setTag(null);
        this.regularPreset5.setTag(null);
        this.regularPreset6.setTag(null);
        this.regularPreset7.setTag(null);
        this.thickness1.setTag(null);
        this.thickness4.setTag(null);
        this.thickness8.setTag(null);
        // Stores this binding on the root view, so the binding can be recovered from the view
        // later.
        setRootTag(root);
        // listeners
        mCallback15 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 11);
        mCallback16 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 12);
        // The second argument is the source id that arrives in _internalCallbackOnClick.
        // Reordering these lines is harmless, but changing an id must be matched by its case in
        // that switch.
        mCallback9 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 5);
        mCallback13 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 9);
        mCallback8 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 4);
        mCallback14 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 10);
        mCallback7 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 3);
        mCallback23 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 19);
        mCallback11 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 7);
        mCallback19 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 15);
        mCallback6 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 2);
        mCallback12 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 8);
        mCallback24 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 20);
        mCallback5 = new com.norletor.penpicker.generated.callback.OnCheckedChangeListener(this, 1);
        mCallback17 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 13);
        mCallback21 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 17);
        mCallback20 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 16);
        mCallback10 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 6);
        mCallback22 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 18);
        mCallback18 = new com.norletor.penpicker.generated.callback.OnClickListener(this, 14);
        // The first pass therefore runs every branch, including the one-time listener and
        // stroke-color setup that only the 0x400 bit triggers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            if (BR.fingerInkSupported == variableId) {
                setFingerInkSupported((java.lang.Boolean) variable);
            }
            else if (BR.typesSupported == variableId) {
                setTypesSupported((java.lang.Boolean) variable);
            }
            else if (BR.ink == variableId) {
                setInk((InkPropertiesViewState) variable);
            }
            else if (BR.moreBackgroundColor == variableId) {
                setMoreBackgroundColor((java.lang.Integer) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setFingerInkSupported(java.lang.Boolean FingerInkSupported) {
        this.mFingerInkSupported = FingerInkSupported;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.fingerInkSupported);
        super.requestRebind();
    }
    @Override
    public void setTypesSupported(java.lang.Boolean TypesSupported) {
        this.mTypesSupported = TypesSupported;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.typesSupported);
        super.requestRebind();
    }
    @Override
    public void setInk(InkPropertiesViewState Ink) {
        // Moves the observer registration for local field 0 to the new object, so field changes on
        // the old ink no longer reach onFieldChange. Passing null just drops the registration.
        updateRegistration(0, Ink);
        this.mInk = Ink;
        synchronized(this) {
            // Bit 0x1 is included in every ink mask (0x411, 0x421, 0x441, 0x481, 0x501, 0x601), so
            // replacing the ink refreshes every ink-driven view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.ink);
        super.requestRebind();
    }
    @Override
    public void setMoreBackgroundColor(java.lang.Integer MoreBackgroundColor) {
        this.mMoreBackgroundColor = MoreBackgroundColor;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeInk((InkPropertiesViewState) object, fieldId);
        }
        return false;
    }
    /**
     * Maps one changed property to its own dirty bit, so only the views that depend on it are
     * rebound. BR._all sets 0x1 and so refreshes all of them. An unrecognized fieldId returns
     * false and causes no rebind.
     */
    private boolean onChangeInk(InkPropertiesViewState Ink, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.color) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.thickness) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.inkType) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.location) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.fingerInkEnabled) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.customColor) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a setter that runs during this pass marks
        // mDirtyFlags again for the next pass instead of losing its bit.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The fields are read after the lock. A setter racing this line still leaves its bit set
        // for the next pass, so any value it missed gets bound on the next pass.
        java.lang.Boolean fingerInkSupported = mFingerInkSupported;
        java.lang.Boolean typesSupported = mTypesSupported;
        InkPropertiesViewState ink = mInk;

        // FingerInkSupported ? View.VISIBLE : View.GONE
        int fingerInkSupportedVisibility = 0;
        if ((dirtyFlags & 0x402L) != 0) {
            // safeUnbox turns a null Boolean into false, so an unset fingerInkSupported hides
            // mboundView3 and mboundView5 with GONE.
            boolean fingerInkSupportedValue = ViewDataBinding.safeUnbox(fingerInkSupported);
            if ((dirtyFlags & 0x402L) != 0) {
                if (fingerInkSupportedValue) {
                        // These local bits record the branch taken; no later mask in this method
                        // tests them.
                        dirtyFlags |= 0x10000000L;
                }
                else {
                        dirtyFlags |= 0x8000000L;
                }
            }
            fingerInkSupportedVisibility = fingerInkSupportedValue ? View.VISIBLE : View.GONE;
        }

        // highlighter preset colors
        int highlighterBlueColor = 0;
        int highlighterYellowColor = 0;
        int highlighterRedColor = 0;
        int highlighterGreenColor = 0;
        int highlighterPinkColor = 0;
        int highlighterCyanColor = 0;
        // The highlighter colors are needed both for the color comparisons and for the one-time
        // stroke colors under 0x400. The 0x411 mask contains 0x400, so the colors are filled in
        // whenever either use runs.
        if ((dirtyFlags & 0x411L) != 0) {
            highlighterBlueColor = HighlighterType.Blue.getOpaqueColor();
            highlighterYellowColor = HighlighterType.Yellow.getOpaqueColor();
            highlighterRedColor = HighlighterType.Red.getOpaqueColor();
            highlighterGreenColor = HighlighterType.Green.getOpaqueColor();
            highlighterPinkColor = HighlighterType.Pink.getOpaqueColor();
            highlighterCyanColor = HighlighterType.Cyan.getOpaqueColor();
        }

        // TypesSupported ? View.VISIBLE : View.GONE
        int typesSupportedVisibility = 0;
        if ((dirtyFlags & 0x404L) != 0) {
            // A null typesSupported unboxes to false, and the two type rows become GONE.
            boolean typesSupportedValue = ViewDataBinding.safeUnbox(typesSupported);
            if ((dirtyFlags & 0x404L) != 0) {
                if (typesSupportedValue) {
                        dirtyFlags |= 0x100000000L;
                }
                else {
                        dirtyFlags |= 0x80000000L;
                }
            }
            typesSupportedVisibility = typesSupportedValue ? View.VISIBLE : View.GONE;
        }

        // These defaults stand when ink is null: no thickness, type 0, color 0 and every match
        // false, so no preset, type frame or thickness button is activated.
        InkPropertiesViewState.InkThickness inkThickness = null;
        boolean thicknessMin = false;
        boolean thicknessMed = false;
        boolean thicknessMax = false;
        Location inkLocation = null;
        int inkType = 0;
        boolean inkTypeRegular = false;
        boolean inkTypeHighlighter = false;
        boolean inkTypeInk2Text = false;
        int highlighterPresetsVisibility = 0;
        int inkColor = 0;
        boolean colorBlack = false;
        boolean colorRed = false;
        boolean colorBlue = false;
        boolean colorGreen = false;
        boolean colorPurple = false;
        boolean colorOrange = false;
        boolean colorYellow = false;
        boolean colorHighlighterYellow = false;
        boolean colorHighlighterGreen = false;
        boolean colorHighlighterPink = false;
        boolean colorHighlighterCyan = false;
        boolean colorHighlighterBlue = false;
        boolean colorHighlighterRed = false;
        boolean colorNotBlack = false;
        boolean inkFingerInkEnabled = false;
        int inkCustomColor = 0;
        // 0x7f1 is the union of the ink bits and 0x400, so the block is skipped when only
        // fingerInkSupported or typesSupported changed.
        if ((dirtyFlags & 0x7f1L) != 0) {
            if ((dirtyFlags & 0x421L) != 0) {
                if (ink != null) {
                    // read Ink.thickness
                    inkThickness = ink.getThickness();
                }
                // A null thickness, from a null ink or an unset value, makes all three comparisons
                // false.
                thicknessMed = inkThickness == InkPropertiesViewState.InkThickness.THICKNESS_MED;
                thicknessMin = inkThickness == InkPropertiesViewState.InkThickness.THICKNESS_MIN;
                thicknessMax = inkThickness == InkPropertiesViewState.InkThickness.THICKNESS_MAX;
            }
            if ((dirtyFlags & 0x481L) != 0) {
                if (ink != null) {
                    // read Ink.location
                    inkLocation = ink.getLocation();
                }
            }
            // Type values outside 1 to 3, such as 0 from a null ink, leave all three flags false.
            // Both the stroke settings row and the highlighter preset row then become INVISIBLE.
            if ((dirtyFlags & 0x441L) != 0) {
                if (ink != null) {
                    // read Ink.inkType
                    inkType = ink.getInkType();
                }
                // ink types: 1 regular, 2 highlighter, 3 ink to text
                inkTypeInk2Text = inkType == 3;
                inkTypeRegular = inkType == 1;
                inkTypeHighlighter = inkType == 2;
                if ((dirtyFlags & 0x441L) != 0) {
                    if (inkTypeRegular) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
                if ((dirtyFlags & 0x441L) != 0) {
                    if (inkTypeHighlighter) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                // INVISIBLE, not GONE, keeps the row's space in the layout when another pen type
                // is chosen.
                highlighterPresetsVisibility = inkTypeHighlighter ? View.VISIBLE : View.INVISIBLE;
            }
            // Runs for color or whole-ink changes. Each regular preset color is read from
            // resources on the matching preset view, the same lookup the click cases use. A preset
            // click therefore stores exactly the value compared here, and that preset becomes
            // activated after the rebind.
            if ((dirtyFlags & 0x411L) != 0) {
                if (ink != null) {
                    // read Ink.color
                    inkColor = ink.getColor();
                }
                colorPurple = inkColor == ViewDataBinding.getColorFromResource(this.regularPreset5, R.color.pen_preset_color_purple);
                colorBlack = inkColor == ViewDataBinding.getColorFromResource(this.regularPreset1, R.color.pen_preset_color_black);
                colorHighlighterGreen = inkColor == highlighterGreenColor;
                colorHighlighterBlue = inkColor == highlighterBlueColor;
                colorRed = inkColor == ViewDataBinding.getColorFromResource(this.regularPreset2, R.color.pen_preset_color_red);
                colorHighlighterRed = inkColor == highlighterRedColor;
                colorBlue = inkColor == ViewDataBinding.getColorFromResource(this.regularPreset3, R.color.pen_preset_color_blue);
                colorHighlighterCyan = inkColor == highlighterCyanColor;
                colorHighlighterYellow = inkColor == highlighterYellowColor;
                colorOrange = inkColor == ViewDataBinding.getColorFromResource(this.regularPreset6, R.color.pen_preset_color_orange);
                colorGreen = inkColor == ViewDataBinding.getColorFromResource(this.regularPreset4, R.color.pen_preset_color_green);
                colorHighlighterPink = inkColor == highlighterPinkColor;
                colorYellow = inkColor == ViewDataBinding.getColorFromResource(this.regularPreset7, R.color.pen_preset_color_yellow);
                // colorNotBlack starts the chain that decides customColorSelected. Bit 0x1000
                // marks it true, and that bit gates the next link.
                colorNotBlack = !colorBlack;
                if ((dirtyFlags & 0x411L) != 0) {
                    if (colorNotBlack) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
            }
            // The fingerInkEnabled read is guarded by both the mask and a null check. With no ink,
            // the switch is set unchecked.
            if ((dirtyFlags & 0x501L) != 0 && ink != null) {
                // read Ink.fingerInkEnabled
                inkFingerInkEnabled = ink.getFingerInkEnabled();
            }
            // With no ink, the custom color slot is stroked with color 0.
            if ((dirtyFlags & 0x601L) != 0 && ink != null) {
                // read Ink.customColor
                inkCustomColor = ink.getCustomColor();
            }
        }

        // stroke settings are shown for regular and ink to text pens
        int regularOrInk2TextVisibility = 0;
        if ((dirtyFlags & 0x441L) != 0) {
            // The stroke settings row serves both pens that draw strokes. Example: inkType 3 gives
            // inkTypeRegular false and inkTypeInk2Text true, so the row is VISIBLE. Type 2 gives
            // false, so it is INVISIBLE.
            boolean regularOrInk2Text = inkTypeRegular ? true : inkTypeInk2Text;
            if ((dirtyFlags & 0x441L) != 0) {
                if (regularOrInk2Text) {
                        dirtyFlags |= 0x40000L;
                }
                else {
                        dirtyFlags |= 0x20000L;
                }
            }
            regularOrInk2TextVisibility = regularOrInk2Text ? View.VISIBLE : View.INVISIBLE;
        }

        // the color is a custom one when it matches none of the regular presets
        boolean notBlackRed = false;
        // Each link reads the next color only if the previous link's bit was set, then forces
        // itself false if the previous link was false. Example: a red ink sets colorNotBlack true,
        // then 0x1000, then notBlackRed = !colorRed = false and bit 0x200000. Every later link
        // stays false, so customColorSelected is false.
        if ((dirtyFlags & 0x1000L) != 0) {
            notBlackRed = !colorRed;
        }
        if ((dirtyFlags & 0x411L) != 0) {
            if (!colorNotBlack) {
                notBlackRed = false;
            }
            if ((dirtyFlags & 0x411L) != 0) {
                if (notBlackRed) {
                        dirtyFlags |= 0x400000L;
                }
                else {
                        dirtyFlags |= 0x200000L;
                }
            }
        }
        else {
            // When neither ink nor color bits are set, the chain keeps false. customColorSelected
            // is then unused, because the views it feeds are only touched under 0x411.
            notBlackRed = false;
        }
        boolean notBlackRedBlue = false;
        // Runs only if bit 0x400000 was set, which means neither black nor red matched.
        if ((dirtyFlags & 0x400000L) != 0) {
            notBlackRedBlue = !colorBlue;
        }
        if ((dirtyFlags & 0x411L) != 0) {
            if (!notBlackRed) {
                notBlackRedBlue = false;
            }
            if ((dirtyFlags & 0x411L) != 0) {
                if (notBlackRedBlue) {
                        dirtyFlags |= 0x1000000L;
                }
                else {
                        dirtyFlags |= 0x800000L;
                }
            }
        }
        else {
            notBlackRedBlue = false;
        }
        boolean notBlackRedBlueGreen = false;
        // Runs only if bit 0x1000000 was set, which means blue did not match either.
        if ((dirtyFlags & 0x1000000L) != 0) {
            notBlackRedBlueGreen = !colorGreen;
        }
        if ((dirtyFlags & 0x411L) != 0) {
            if (!notBlackRedBlue) {
                notBlackRedBlueGreen = false;
            }
            if ((dirtyFlags & 0x411L) != 0) {
                if (notBlackRedBlueGreen) {
                        dirtyFlags |= 0x100000L;
                }
                else {
                        dirtyFlags |= 0x80000L;
                }
            }
        }
        else {
            notBlackRedBlueGreen = false;
        }
        boolean notBlackRedBlueGreenPurple = false;
        // Runs only if bit 0x100000 was set, which means green did not match either.
        if ((dirtyFlags & 0x100000L) != 0) {
            notBlackRedBlueGreenPurple = !colorPurple;
        }
        if ((dirtyFlags & 0x411L) != 0) {
            if (!notBlackRedBlueGreen) {
                notBlackRedBlueGreenPurple = false;
            }
            if ((dirtyFlags & 0x411L) != 0) {
                if (notBlackRedBlueGreenPurple) {
                        dirtyFlags |= 0x40000000L;
                }
                else {
                        dirtyFlags |= 0x20000000L;
                }
            }
        }
        else {
            notBlackRedBlueGreenPurple = false;
        }
        boolean notBlackRedBlueGreenPurpleOrange = false;
        // Runs only if bit 0x40000000 was set, which means purple did not match either.
        if ((dirtyFlags & 0x40000000L) != 0) {
            notBlackRedBlueGreenPurpleOrange = !colorOrange;
        }
        if ((dirtyFlags & 0x411L) != 0) {
            if (!notBlackRedBlueGreenPurple) {
                notBlackRedBlueGreenPurpleOrange = false;
            }
            if ((dirtyFlags & 0x411L) != 0) {
                if (notBlackRedBlueGreenPurpleOrange) {
                        dirtyFlags |= 0x4000000L;
                }
                else {
                        dirtyFlags |= 0x2000000L;
                }
            }
        }
        else {
            notBlackRedBlueGreenPurpleOrange = false;
        }
        // The last link, yellow, is read only if bit 0x4000000 was set, which means orange did not
        // match either.
        boolean notYellow = (dirtyFlags & 0x4000000L) != 0 ? !colorYellow : false;
        boolean customColorSelected = false;
        if ((dirtyFlags & 0x411L) != 0) {
            // Example: an ink color equal to none of the seven regular presets passes every link,
            // so notYellow is true and the custom slot mboundView25 becomes activated.
            customColorSelected = notBlackRedBlueGreenPurpleOrange ? notYellow : false;
        }

        // batch finished
        if ((dirtyFlags & 0x411L) != 0) {
            // View.setActivated exists from API level 11, so older builds skip the selected-state
            // updates and still bind the preview color below.
            if (ViewDataBinding.getBuildSdkInt() >= 11) {
                this.highligterPreset1.setActivated(colorHighlighterYellow);
                this.highligterPreset2.setActivated(colorHighlighterGreen);
                this.highligterPreset3.setActivated(colorHighlighterPink);
                this.highligterPreset4.setActivated(colorHighlighterCyan);
                this.mboundView25.setActivated(customColorSelected);
                this.mboundView31.setActivated(colorHighlighterBlue);
                this.mboundView32.setActivated(colorHighlighterRed);
                this.regularPreset1.setActivated(colorBlack);
                this.regularPreset2.setActivated(colorRed);
                this.regularPreset3.setActivated(colorBlue);
                this.regularPreset4.setActivated(colorGreen);
                this.regularPreset5.setActivated(colorPurple);
                this.regularPreset6.setActivated(colorOrange);
                this.regularPreset7.setActivated(colorYellow);
            }
            this.mboundView2.setColor(inkColor);
        }
        // Click listeners and preset stroke colors do not depend on any variable, so they are set
        // only on a full invalidate, which is the first pass after construction.
        if ((dirtyFlags & 0x400L) != 0) {
            this.highligterPreset1.setOnClickListener(mCallback19);
            BindingAdapters.setStrokedColor(this.highligterPreset1, highlighterYellowColor);
            this.highligterPreset2.setOnClickListener(mCallback20);
            BindingAdapters.setStrokedColor(this.highligterPreset2, highlighterGreenColor);
            this.highligterPreset3.setOnClickListener(mCallback21);
            BindingAdapters.setStrokedColor(this.highligterPreset3, highlighterPinkColor);
            this.highligterPreset4.setOnClickListener(mCallback22);
            BindingAdapters.setStrokedColor(this.highligterPreset4, highlighterCyanColor);
            this.mboundView31.setOnClickListener(mCallback23);
            BindingAdapters.setStrokedColor(this.mboundView31, highlighterBlueColor);
            this.mboundView32.setOnClickListener(mCallback24);
            BindingAdapters.setStrokedColor(this.mboundView32, highlighterRedColor);
            // The null second listener means no attribute-change listener is installed, so only
            // mCallback5 reports toggles.
            CompoundButtonBindingAdapter.setListeners(this.mboundView4, mCallback5, null);
            this.penHighlighterFrame.setOnClickListener(mCallback7);
            this.penInk2textFrame.setOnClickListener(mCallback8);
            this.penRegularFrame.setOnClickListener(mCallback6);
            this.regularPreset1.setOnClickListener(mCallback12);
            // Each preset is stroked with the same resource color its click case writes into the
            // ink.
            BindingAdapters.setStrokedColor(this.regularPreset1, ViewDataBinding.getColorFromResource(this.regularPreset1, R.color.pen_preset_color_black));
            this.regularPreset2.setOnClickListener(mCallback13);
            BindingAdapters.setStrokedColor(this.regularPreset2, ViewDataBinding.getColorFromResource(this.regularPreset2, R.color.pen_preset_color_red));
            this.regularPreset3.setOnClickListener(mCallback14);
            BindingAdapters.setStrokedColor(this.regularPreset3, ViewDataBinding.getColorFromResource(this.regularPreset3, R.color.pen_preset_color_blue));
            this.regularPreset4.setOnClickListener(mCallback15);
            BindingAdapters.setStrokedColor(this.regularPreset4, ViewDataBinding.getColorFromResource(this.regularPreset4, R.color.pen_preset_color_green));
            this.regularPreset5.setOnClickListener(mCallback16);
            BindingAdapters.setStrokedColor(this.regularPreset5, ViewDataBinding.getColorFromResource(this.regularPreset5, R.color.pen_preset_color_purple));
            this.regularPreset6.setOnClickListener(mCallback17);
            BindingAdapters.setStrokedColor(this.regularPreset6, ViewDataBinding.getColorFromResource(this.regularPreset6, R.color.pen_preset_color_orange));
            this.regularPreset7.setOnClickListener(mCallback18);
            BindingAdapters.setStrokedColor(this.regularPreset7, ViewDataBinding.getColorFromResource(this.regularPreset7, R.color.pen_preset_color_yellow));
            this.thickness1.setOnClickListener(mCallback9);
            this.thickness4.setOnClickListener(mCallback10);
            this.thickness8.setOnClickListener(mCallback11);
        }
        if ((dirtyFlags & 0x404L) != 0) {
            // The same visibility value drives both rows. mboundView6 also takes ink.location
            // below.
            this.mboundView10.setVisibility(typesSupportedVisibility);
            this.mboundView6.setVisibility(typesSupportedVisibility);
        }
        if ((dirtyFlags & 0x441L) != 0) {
            // The three views always receive the fixed MIN, MED and MAX levels. Only inkType
            // varies between passes.
            BindingAdapters.setHeight(this.mboundView12, InkPropertiesViewState.InkThickness.THICKNESS_MIN, inkType);
            BindingAdapters.setHeight(this.mboundView14, InkPropertiesViewState.InkThickness.THICKNESS_MED, inkType);
            BindingAdapters.setHeight(this.mboundView16, InkPropertiesViewState.InkThickness.THICKNESS_MAX, inkType);
            this.mboundView17.setVisibility(regularOrInk2TextVisibility);
            this.mboundView2.setInkType(inkType);
            this.mboundView26.setVisibility(highlighterPresetsVisibility);
            if (ViewDataBinding.getBuildSdkInt() >= 11) {
                this.penHighlighterFrame.setActivated(inkTypeHighlighter);
                this.penInk2textFrame.setActivated(inkTypeInk2Text);
                this.penRegularFrame.setActivated(inkTypeRegular);
            }
        }
        // Location changes move four rows together. A null location from a null ink is passed
        // through unchanged.
        if ((dirtyFlags & 0x481L) != 0) {
            BindingAdapters.setLocation(this.mboundView17, inkLocation);
            BindingAdapters.setLocation(this.mboundView26, inkLocation);
            BindingAdapters.setLocation(this.mboundView3, inkLocation);
            BindingAdapters.setLocation(this.mboundView6, inkLocation);
        }
        if ((dirtyFlags & 0x421L) != 0) {
            // The preview receives the thickness even when it is null.
            this.mboundView2.setThickness(inkThickness);
            if (ViewDataBinding.getBuildSdkInt() >= 11) {
                this.thickness1.setActivated(thicknessMin);
                this.thickness4.setActivated(thicknessMed);
                this.thickness8.setActivated(thicknessMax);
            }
        }
        // Only a customColor or whole-ink change restrokes the custom slot. A plain color change
        // does not.
        if ((dirtyFlags & 0x601L) != 0) {
            BindingAdapters.setStrokedColor(this.mboundView25, inkCustomColor);
        }
        if ((dirtyFlags & 0x402L) != 0) {
            // mboundView5 and mboundView3, which holds the switch, are hidden together.
            this.mboundView3.setVisibility(fingerInkSupportedVisibility);
            this.mboundView5.setVisibility(fingerInkSupportedVisibility);
        }
        if ((dirtyFlags & 0x501L) != 0) {
            // This adapter skips the call when the switch already shows the value. The rebind that
            // follows a user toggle therefore does not fire mCallback5 again.
            CompoundButtonBindingAdapter.setChecked(this.mboundView4, inkFingerInkEnabled);
        }
    }
    // callback bindings
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source ids come from the listeners built in the constructor. Id 1 belongs to the
        // checked-change listener, and an id with no case does nothing.
        switch(sourceId) {
            case 2: {
                // mInk is read at click time, so clicks after setInk(null) are ignored. Whether
                // the view updates depends on the ink reporting the change through onFieldChange.
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    // regular pen
                    Ink.setInkType(1);
                }
                break;
            }
            case 3: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    // highlighter
                    Ink.setInkType(2);
                }
                break;
            }
            case 4: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    // ink to text
                    Ink.setInkType(3);
                }
                break;
            }
            case 5: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    Ink.setThickness(InkPropertiesViewState.InkThickness.THICKNESS_MIN);
                }
                break;
            }
            case 6: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    Ink.setThickness(InkPropertiesViewState.InkThickness.THICKNESS_MED);
                }
                break;
            }
            case 7: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    Ink.setThickness(InkPropertiesViewState.InkThickness.THICKNESS_MAX);
                }
                break;
            }
            case 8: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    // The color is resolved through the preset view, matching the comparison in
                    // executeBindings, so after the rebind this preset is the activated one.
                    Ink.setColor(ViewDataBinding.getColorFromResource(regularPreset1, R.color.pen_preset_color_black));
                }
                break;
            }
            case 9: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    Ink.setColor(ViewDataBinding.getColorFromResource(regularPreset2, R.color.pen_preset_color_red));
                }
                break;
            }
            case 10: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    Ink.setColor(ViewDataBinding.getColorFromResource(regularPreset3, R.color.pen_preset_color_blue));
                }
                break;
            }
            case 11: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    Ink.setColor(ViewDataBinding.getColorFromResource(regularPreset4, R.color.pen_preset_color_green));
                }
                break;
            }
            case 12: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    Ink.setColor(ViewDataBinding.getColorFromResource(regularPreset5, R.color.pen_preset_color_purple));
                }
                break;
            }
            case 13: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    Ink.setColor(ViewDataBinding.getColorFromResource(regularPreset6, R.color.pen_preset_color_orange));
                }
                break;
            }
            case 14: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    Ink.setColor(ViewDataBinding.getColorFromResource(regularPreset7, R.color.pen_preset_color_yellow));
                }
                break;
            }
            case 15: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    HighlighterType type = HighlighterType.Yellow;
                    if (type != null) {
                        // getOpaqueColor is the same value compared and stroked in
                        // executeBindings, so the clicked highlighter preset becomes activated
                        // after the rebind.
                        Ink.setColor(type.getOpaqueColor());
                    }
                }
                break;
            }
            case 16: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    HighlighterType type = HighlighterType.Green;
                    if (type != null) {
                        Ink.setColor(type.getOpaqueColor());
                    }
                }
                break;
            }
            case 17: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    HighlighterType type = HighlighterType.Pink;
                    if (type != null) {
                        Ink.setColor(type.getOpaqueColor());
                    }
                }
                break;
            }
            case 18: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    HighlighterType type = HighlighterType.Cyan;
                    if (type != null) {
                        Ink.setColor(type.getOpaqueColor());
                    }
                }
                break;
            }
            case 19: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    HighlighterType type = HighlighterType.Blue;
                    if (type != null) {
                        Ink.setColor(type.getOpaqueColor());
                    }
                }
                break;
            }
            case 20: {
                InkPropertiesViewState Ink = mInk;
                if (Ink != null) {
                    HighlighterType type = HighlighterType.Red;
                    if (type != null) {
                        Ink.setColor(type.getOpaqueColor());
                    }
                }
                break;
            }
        }
    }
    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // sourceId is not checked because id 1 is the only checked-change source. callbackArg_1 is
        // the switch's new checked state.
        InkPropertiesViewState Ink = mInk;
        if (Ink != null) {
            Ink.setFingerInkEnabled(callbackArg_1);
        }
    }
}
