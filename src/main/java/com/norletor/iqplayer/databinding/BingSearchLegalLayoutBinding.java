/*
 * Wraps an inflated legal-notice layout as a view binding. Callers either inflate the layout
 * through one of the two inflate overloads or pass an existing view to bind. Both paths end in
 * bind, which looks up the icon, label and separator once and stores them in final fields for
 * reuse without further lookups.
 */
package com.norletor.iqplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.norletor.iqplayer.R;

public final class BingSearchLegalLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same object as rootView, because bind casts the root view itself to fill this field instead
     * of searching for a child.
     */
    @NonNull
    public final ConstraintLayout bingSearchLegalLayout;

    @NonNull
    public final ImageView webMediaSearchPanelLegalIcon;

    @NonNull
    public final TextView webMediaSearchPanelLegalLabel;

    @NonNull
    public final View webMediaSearchPanelSeparator;

    private BingSearchLegalLayoutBinding(@NonNull ConstraintLayout rootView,
                                         @NonNull ConstraintLayout bingSearchLegalLayout, @NonNull ImageView webMediaSearchPanelLegalIcon,
                                         @NonNull TextView webMediaSearchPanelLegalLabel, @NonNull View webMediaSearchPanelSeparator) {
        this.rootView = rootView;
        this.bingSearchLegalLayout = bingSearchLegalLayout;
        this.webMediaSearchPanelLegalIcon = webMediaSearchPanelLegalIcon;
        this.webMediaSearchPanelLegalLabel = webMediaSearchPanelLegalLabel;
        this.webMediaSearchPanelSeparator = webMediaSearchPanelSeparator;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BingSearchLegalLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with false builds the view without any parent layout params and leaves it
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BingSearchLegalLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, so the parent only supplies layout params
        // here. Attaching happens separately below, and only when attachToParent is true.
        View root = inflater.inflate(R.layout.bing_search_legal_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BingSearchLegalLayoutBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        missingId: {
            // The cast throws ClassCastException before any child lookup if the given view is not
            // a ConstraintLayout.
            ConstraintLayout bingSearchLegalLayout = (ConstraintLayout) rootView;

            id = R.id.web_media_search_panel_legal_icon;
            ImageView webMediaSearchPanelLegalIcon = rootView.findViewById(id);
            if (webMediaSearchPanelLegalIcon == null) {
                // Breaking leaves id holding the icon's resource ID, which the code after the
                // block turns into the reported name.
                break missingId;
            }

            id = R.id.web_media_search_panel_legal_label;
            TextView webMediaSearchPanelLegalLabel = rootView.findViewById(id);
            if (webMediaSearchPanelLegalLabel == null) {
                break missingId;
            }

            id = R.id.web_media_search_panel_separator;
            View webMediaSearchPanelSeparator = rootView.findViewById(id);
            if (webMediaSearchPanelSeparator == null) {
                break missingId;
            }

            // The root is passed twice on purpose: once as the private root and once as the public
            // layout field.
            return new BingSearchLegalLayoutBinding((ConstraintLayout) rootView, bingSearchLegalLayout,
                    webMediaSearchPanelLegalIcon, webMediaSearchPanelLegalLabel,
                    webMediaSearchPanelSeparator);
        }
        // Reached only through a break. If the icon and label are found but the separator is not,
        // id holds the separator's ID, and getResourceName gives its package:type/entry form for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
