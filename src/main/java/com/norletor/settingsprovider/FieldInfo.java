package com.norletor.settingsprovider;

import android.graphics.drawable.Drawable;

import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Describes one settings field: its ID, its data type, its flags, its display type and its
 * optional choices. Subclasses supply category, name, summary, header and footer keys.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class FieldInfo {

    private static final String TAG = "FieldInfo";

    public static final String DISPLAY_TYPE_CHECKBOX = "checkbox";
    public static final String DISPLAY_TYPE_SEEKBAR = "seekbar";
    public static final String DISPLAY_TYPE_TEXT_BLOCK = "textBlock";
    public static final String DISPLAY_TYPE_L_R_SEEKBAR = "leftRightSeekbar";
    public static final String DISPLAY_TYPE_LABELED_SEEKBAR = "labeledSeekbar";
    public static final String DISPLAY_TYPE_RADIO_BUTTON_GROUP = "radioButtonGroup";
    public static final String DISPLAY_TYPE_DATE = "date";
    public static final String DISPLAY_TYPE_TIME = "time";
    public static final String DISPLAY_TYPE_ACCESS_POINT_STATUS = "accesspointstatus";
    public static final String DISPLAY_TYPE_MULTITAP_INTENT_ACTION = "multitap_intentaction";
    public static final String DISPLAY_TYPE_BLUETOOTH_STATUS = "bluetoothstatus";
    public static final String DISPLAY_TYPE_WIFI_STATUS = "wifistatus";
    public static final String DISPLAY_TYPE_MULTILINE_STATUS = "multilinestatus";
    public static final String DISPLAY_TYPE_BLUETOOTH_CONNECT_TO = "bluetoothconnectto";
    public static final String DISPLAY_TYPE_ETHERNET_MODE = "ethernetmode";
    public static final String DISPLAY_TYPE_ETHERNET_PROXY = "ethernetproxy";
    public static final String DISPLAY_TYPE_UPDATE_CONTROL = "updateControl";
    public static final String DISPLAY_TYPE_INK_TO_TEXT = "ink_text_language";
    public static final String DISPLAY_TYPE_ADVANCED_NETWORK = "advancednetwork";
    public static final String DISPLAY_TYPE_MULTITAP_ACTION = "multitap";
    public static final String DISPLAY_TYPE_WIFI_CONNECT_TO = "wificonnectto";
    public static final String DISPLAY_TYPE_NESTED_SECTION = "nestedsection";
    public static final String DISPLAY_TYPE_INTENT_ACTION = "intentaction";

    public static final String INTENT_OPTION_ACTION = "action";
    public static final String INTENT_OPTION_DATA_URI = "dataUri";
    public static final String INTENT_OPTION_COMPONENT = "componentName";
    public static final String INTENT_OPTION_USER_ID = "userId";
    public static final String INTENT_OPTION_PACKAGE = "packageName";

    public static final String ACTION_PARAM_NAME_PREFIX = "arg";

    public static final String INPUT_OPTION_MAX = "inputMax";
    public static final String INPUT_OPTION_EMPTY_ALLOWED = "inputEmptyAllowed";
    public static final String SEEKBAR_OPTION_MIN = "min";
    public static final String SEEKBAR_OPTION_MAX = "max";
    public static final String SEEKBAR_OPTION_LEFT_LABEL = "leftLabel";
    public static final String SEEKBAR_OPTION_RIGHT_LABEL = "rightLabel";

    public static final String MULTITAP_OPTION_TAP_COUNT = "tapcount";
    public static final String MULTITAP_OPTION_COUNTDOWN_TOAST_FORMAT = "countdownToastFormat";
    public static final String MULTITAP_OPTION_ALREADY_TOAST_TEXT = "alreadyToastText";
    public static final String MULTITAP_OPTION_ACTION_TOAST_TEXT = "actionToastText";

    public static final String UPDATE_CONTROL_ACTION_BUTTON = "button";
    public static final String UPDATE_CONTROL_OPTION_PROGRESS = "progress";
    public static final String UPDATE_CONTROL_OPTION_PROGRESS_VISIBLE = "progressVisible";
    public static final String UPDATE_CONTROL_OPTION_BUTTON_TEXT = "buttonText";
    public static final String UPDATE_CONTROL_OPTION_BUTTON_VISIBLE = "buttonVisible";

    // Create arguments names for use with intents
    public static String getActionParamName(int pos) {
        return ACTION_PARAM_NAME_PREFIX + String.valueOf(pos);
    }

    /**
     * The type of field. This defines the fundamental type of the data in the field, key data element for the UI and identifies how
     * it should be displayed.,
     * Note that some fields where the display performs actions on the system (and not on the data) will have {@link #Action} as their
     * type even if you would expect another type based on the display type.
     */
    public enum Type {
        /**
         * The type of a field that holds a string value
         */
        String,
        /**
         * The type of a field that holds a boolean value
         */
        Boolean,
        /**
         * The type of a field that holds a numeric value
         */
        Number,
        /**
         * The type of a field that holds a value of much choice.  Note that choices are defined in {@link FieldInfo#getChoices()} as a map of labels to values.
         */
        Choice,
        /**
         * The type of field that displays actions rather than values.
         */
        Action;

        /**
         * Only Action fields carry no value.
         */
        public boolean hasValue() {
            return this != Action;
        }

        public boolean isNumeric() {
            return this == Number;
        }

        /**
         * Boolean is the only type that takes no options.
         */
        public boolean allowsOptions() {
            return (this == Choice) || (this == Action) || (this == Number) || (this == String);
        }
    }

    private final String id;

    protected Map<String, Object> choices;

    // Fields start with LockdownBehavior.Disabled until a caller sets another behavior.
    protected LockdownBehavior lockdownBehavior = LockdownBehavior.Disabled;

    private final Set<SettingsContract.FieldFlag> flags = new HashSet<>();

    protected final Type type;

    private String displayType;

    protected FieldInfo(String id, Type type, SettingsContract.FieldFlag... flags) {
        this.id = id;
        this.type = type;
        // Flags are kept in a set, so duplicate flags passed here collapse into one.
        Collections.addAll(this.flags, flags);
    }

    /**
     * @return {@code true} to mark viewholder as disabled
     */
    public boolean isDisabled() {
        return flags.contains(SettingsContract.FieldFlag.Disabled);
    }

    public boolean isInvisible() {
        return flags.contains(SettingsContract.FieldFlag.Invisible);
    }

    // When a subclass requires validation, RequiresValidation is added to the stored set and stays
    // there. Later hasFlag calls and later encodings then see it as well.
    public int getFlags() {
        if (isOverrideValidationRequired()) {
            flags.add(SettingsContract.FieldFlag.RequiresValidation);
        }

        return SettingsContract.FieldFlag.encode(flags);
    }

    // True when either the stored flag or the subclass override requires validation; getFlags need
    // not have been called first.
    public boolean isValidationRequired() {
        // If the validation required flag is already set, or if the
        // field class overrides this function and returns true, then
        // validation is required.
        return flags.contains(SettingsContract.FieldFlag.RequiresValidation) || isOverrideValidationRequired();
    }

    protected boolean isOverrideValidationRequired() {
        return false;
    }

    // Replaces the whole set. Passing null or no flags leaves the field with no flags.
    public void setFlags(SettingsContract.FieldFlag... flags) {
        this.flags.clear();
        if (flags != null) {
            Collections.addAll(this.flags, flags);
        }
    }

    protected void setDisplayType(String type) {
        this.displayType = type;
    }

    public boolean hasFlag(SettingsContract.FieldFlag flag) {
        return this.flags.contains(flag);
    }

    // Adds the flag when state is true and removes it otherwise; other flags are left alone.
    public void setFlag(SettingsContract.FieldFlag flag, boolean state) {
        if (state) {
            this.flags.add(flag);
        } else {
            this.flags.remove(flag);
        }
    }

    /**
     * @return true if this field's summary is overridden and should be displayed instead of the original summary from the DB
     */
    public boolean isSummaryOverridden() {
        // Depends only on the subclass returning a non-null summary key.
        return getSummary() != null;
    }

    // The map is stored as given, not copied, and may be null.
    public void setChoices(Map<String, Object> choices) {
        this.choices = choices;
    }

    /**
     * For fields with type {@link Type#Choice}, this returns a mapping of the available choice labels to values.
     *
     * @return A mapping of the available choices for choice fields {@code null}.  Labels may contain # format parameters.
     */
    public Map<String, Object> getChoices() {
        return this.choices;
    }

    /**
     * @return Get the unique ID of this field
     */
    public String getID() {
        return this.id;
    }

    /**
     * The type of data held by the field
     */
    public Type getType() {
        return this.type;
    }

    public String getDisplayType() {
        return this.displayType;
    }

    /**
     * @return The ID of the category to which this field will be bound in the view.  {@code null}
     * will cause the field to be bound to the root category.
     */
    public abstract String getCategory();

    /**
     * The key for the human-readable name of the field as declared in the properties file.
     */
    public abstract String getName();

    /**
     * The key for the human-readable summary of the field as declared in the properties file.  If the value is
     * {@code null}, then the secondary description will not be shown.
     */
    public abstract String getSummary();

    /**
     * The key for the human-readable label of a section header as declared in the properties file.
     *
     * @return {@code null} if no section header should be shown for the field.
     */
    public abstract String getHeader();

    /**
     * The key for the human-readable label of a section footer as declared in the properties file.
     *
     * @return {@code null} if no section footer should be shown for the field.
     */
    public abstract String getFooter();

    /**
     * @return The display icon for the field. Use this to obtain the icon, as it might rely on changing flags on the field.
     */
    public Drawable getIcon() {
        return null;
    }

    /**
     * Get the current lockdown behavior for this field.
     * @return The field's lockdown behavior
     */
    public LockdownBehavior getLockdownBehavior() {
        return this.lockdownBehavior;
    }

    /**
     * Set the lockdown behavior for this field.
     * @param behavior The field's lockdown behavior
     */
    public void setLockdownBehavior(LockdownBehavior behavior) {
        this.lockdownBehavior = behavior;
    }

    @Override
    public String toString() {
        // Calls the abstract getCategory, so the result depends on the subclass.
        return "Field: " + id + " (Category: " + getCategory() + ") " + type + ' ' + (isDisabled() ? "Disabled" : "Enabled");
    }
}
