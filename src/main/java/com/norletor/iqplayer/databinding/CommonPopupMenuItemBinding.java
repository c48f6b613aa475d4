/*
 * Provides typed access to a popup menu row built on a ConstraintLayout root with an icon and
 * three text views: title, subtitle and description. The inflate overloads create the row from its
 * layout resource and pass it to bind. Callers with a recycled or already inflated view can call
 * bind directly. bind resolves all four children once and keeps them in final fields, so later
 * access costs no further tree searches.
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

public final class CommonPopupMenuItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView commonPopupMenuItemDescription;

    @NonNull
    public final ImageView commonPopupMenuItemIcon;

    @NonNull
    public final TextView commonPopupMenuItemSubtitle;

    @NonNull
    public final TextView commonPopupMenuItemTitle;

    private CommonPopupMenuItemBinding(@NonNull ConstraintLayout rootView,
                                       @NonNull TextView commonPopupMenuItemDescription, @NonNull ImageView commonPopupMenuItemIcon,
                                       @NonNull TextView commonPopupMenuItemSubtitle, @NonNull TextView commonPopupMenuItemTitle) {
        this.rootView = rootView;
        this.commonPopupMenuItemDescription = commonPopupMenuItemDescription;
        this.commonPopupMenuItemIcon = commonPopupMenuItemIcon;
        this.commonPopupMenuItemSubtitle = commonPopupMenuItemSubtitle;
        this.commonPopupMenuItemTitle = commonPopupMenuItemTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonPopupMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as calling the three-argument form with a null parent and attach false, leaving the
        // row detached and without parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CommonPopupMenuItemBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches. With attachToParent true the row is added to the parent
        // below, after inflation has already applied the parent's layout params.
        View root = inflater.inflate(R.layout.common_popup_menu_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CommonPopupMenuItemBinding bind(@NonNull View rootView) {
        // Stops at the first missing child view and reports its resource name.
        int id;
        missingId: {
            // The children are checked in a fixed order: description, icon, subtitle, title. With
            // several missing, the exception names only the first of these that is absent.
            id = R.id.common_popup_menu_item_description;
            TextView commonPopupMenuItemDescription = rootView.findViewById(id);
            if (commonPopupMenuItemDescription == null) {
                break missingId;
            }

            id = R.id.common_popup_menu_item_icon;
            ImageView commonPopupMenuItemIcon = rootView.findViewById(id);
            if (commonPopupMenuItemIcon == null) {
                break missingId;
            }

            id = R.id.common_popup_menu_item_subtitle;
            TextView commonPopupMenuItemSubtitle = rootView.findViewById(id);
            if (commonPopupMenuItemSubtitle == null) {
                break missingId;
            }

            // The title is checked last, so its name is reported only when the other three were
            // all found.
            id = R.id.common_popup_menu_item_title;
            TextView commonPopupMenuItemTitle = rootView.findViewById(id);
            if (commonPopupMenuItemTitle == null) {
                break missingId;
            }

            // The root cast happens only after every child lookup succeeds, and throws
            // ClassCastException if the view is not a ConstraintLayout.
            return new CommonPopupMenuItemBinding((ConstraintLayout) rootView,
                    commonPopupMenuItemDescription, commonPopupMenuItemIcon,
                    commonPopupMenuItemSubtitle, commonPopupMenuItemTitle);
        }
        // For example, if the subtitle lookup returns null, id equals the subtitle's resource ID
        // here, and the exception text ends with that resource's full package:type/entry name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
