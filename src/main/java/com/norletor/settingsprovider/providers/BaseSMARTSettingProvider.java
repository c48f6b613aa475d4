/*
 * Adds to the built-in provider the data its info endpoint returns: the name resource, icon,
 * lockdown behaviour, and a category and priority that subclasses may override.
 * buildIdentifierInfo packs these into a one-row cursor.
 */
package com.norletor.settingsprovider.providers;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.norletor.settingsprovider.lockdown.LockdownBehavior;

/**
 * A provider of one page of the board's Settings app: its title, icon, category and place in
 * the category, which the provider info endpoint reports, and its fields.
 */
public abstract class BaseSMARTSettingProvider extends BuiltinSMARTSettingProvider {
    private final int nameRes;
    private int iconResource;
    /**
     * Disabled until setProviderLockdownBehavior changes it.
     */
    private LockdownBehavior providerLockdownBehavior = LockdownBehavior.Disabled;

    protected BaseSMARTSettingProvider(int nameRes) {
        this.nameRes = nameRes;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public LockdownBehavior getProviderLockdownBehavior() {
        return providerLockdownBehavior;
    }

    public void setProviderLockdownBehavior(LockdownBehavior behavior) {
        this.providerLockdownBehavior = behavior;
    }

    public String getCategory() {
        return CATEGORY_ID_DEFAULT;
    }

    public int getPriorityInCategory() {
        return DEFAULT_PROVIDER_PRIORITY_IN_CATEGORY;
    }

    @Override
    Cursor buildIdentifierInfo() {
        // Column order must match the row values below. The name is resolved through getContext on
        // each call, and lockdown is sent as its ordinal, so OwnerValue becomes 3.
        MatrixCursor cursor = new MatrixCursor(new String[]{"name", "iconDrawable", "category", "priority", "lockdownBehavior"});
        cursor.addRow(new Object[]{getContext().getString(nameRes), iconResource, getCategory(), getPriorityInCategory(),
                providerLockdownBehavior.toInteger()});
        return cursor;
    }
}
