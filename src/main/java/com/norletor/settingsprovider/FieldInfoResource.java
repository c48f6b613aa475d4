/*
 * Describes one settings field whose labels are string resource ids, turned into text through the
 * context only when a getter asks. The default value, icon, validation callback and
 * query-default-user flag are kept here, while lockdown behaviour and display type go to the
 * FieldInfo setters. A field is built with a constructor followed by any chain of with* calls,
 * each returning the same object.
 */
package com.norletor.settingsprovider;

import android.content.Context;

import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.validation.FieldValidationCallback;

/**
 * A settings field whose labels are the app's string resources. The with* setters return the
 * field, so a provider can declare a field in one expression.
 */
public class FieldInfoResource extends FieldInfo {
    /**
     * Used only to turn the resource ids into text.
     */
    private final Context context;
    private final int nameRes;
    private final int headerRes;
    /**
     * Stays 0 until withSummary is called, and text turns 0 into a null summary.
     */
    private int summaryRes;
    private int iconResource;
    private Object defaultValue;
    private boolean queryDefaultUser;
    private FieldValidationCallback validationCallback;

    public FieldInfoResource(Context context, String id, Type type, int nameRes) {
        // Passes header 0, which getHeader reports as null.
        this(context, id, type, nameRes, 0);
    }

    /**
     * @param headerRes the label of the section that the field is shown under, or 0 for none
     */
    public FieldInfoResource(Context context, String id, Type type, int nameRes, int headerRes) {
        super(id, type);
        this.context = context;
        this.nameRes = nameRes;
        this.headerRes = headerRes;
    }

    /**
     * Resource id 0 names no resource, so it maps to null instead of reaching getString, which
     * throws for an unknown id.
     */
    private String text(int res) {
        return res == 0 ? null : context.getString(res);
    }

    public FieldInfoResource withDefault(Object defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public FieldInfoResource withLockdownBehavior(LockdownBehavior behavior) {
        setLockdownBehavior(behavior);
        return this;
    }

    public FieldInfoResource withValidation(FieldValidationCallback callback) {
        this.validationCallback = callback;
        return this;
    }

    public FieldInfoResource withDisplayType(String displayType) {
        setDisplayType(displayType);
        return this;
    }

    public FieldInfoResource withSummary(int summaryRes) {
        this.summaryRes = summaryRes;
        return this;
    }

    public FieldInfoResource withIcon(int iconResource) {
        this.iconResource = iconResource;
        return this;
    }

    /** Marks a field whose value other board users read from the default user's provider. */
    public FieldInfoResource withQueryDefaultUser(boolean queryDefaultUser) {
        this.queryDefaultUser = queryDefaultUser;
        return this;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public int getIconResource() {
        return iconResource;
    }

    public boolean isQueryDefaultUser() {
        return queryDefaultUser;
    }

    public FieldValidationCallback getValidationCallback() {
        return validationCallback;
    }

    /**
     * True exactly when withValidation was given a non-null callback.
     */
    @Override
    protected boolean isOverrideValidationRequired() {
        return validationCallback != null;
    }

    /**
     * Category and footer are always null for these fields.
     */
    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public String getName() {
        return text(nameRes);
    }

    @Override
    public String getSummary() {
        return text(summaryRes);
    }

    @Override
    public String getHeader() {
        return text(headerRes);
    }

    @Override
    public String getFooter() {
        return null;
    }
}
