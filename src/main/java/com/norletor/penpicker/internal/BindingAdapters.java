package com.norletor.penpicker.internal;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.InverseBindingListener;

import com.norletor.penpicker.Location;

/**
 * The pen picker layouts' binding adapters.
 */
public final class BindingAdapters {
    private static final int INK_TYPE_HIGHLIGHTER = 2;

    private BindingAdapters() {
    }

    public static void setColorListener(ColorPickerWheelView view, InverseBindingListener listener) {
        view.setColorAttrChanged(listener == null ? null : listener::onChange);
    }

    /** A round swatch of the colour with a grey rim, so that a white swatch shows too. */
    public static void setStrokedColor(View view, int color) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(color);
        swatch.setStroke(Math.max(1, Math.round(view.getResources().getDisplayMetrics().density)), Color.GRAY);
        view.setBackground(swatch);
    }

    /** A thickness sample's height: 2, 5 or 9 dp, twice that for a highlighter. */
    public static void setHeight(View view, InkPropertiesViewState.InkThickness thickness, int inkType) {
        float dp;
        switch (thickness) {
            case THICKNESS_MIN:
                dp = 2f;
                break;
            case THICKNESS_MED:
                dp = 5f;
                break;
            default:
                dp = 9f;
                break;
        }
        if (inkType == INK_TYPE_HIGHLIGHTER) {
            dp *= 2;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = Math.round(dp * view.getResources().getDisplayMetrics().density);
            view.setLayoutParams(params);
        }
    }

    /** Lays the row out from the side that the picker opens on. */
    public static void setLocation(View view, Location location) {
        view.setLayoutDirection(location == Location.Right ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }
}
