/*
 * Describes one bar button (id, owning package, region, image, colour-filter flag, text,
 * visibility, enabled flag, state and RemoteViews) and moves it between processes as an android
 * Message. ButtonInfoBuilder fills a private holder; createButtonMessage writes the set fields
 * into a Bundle under fixed keys while applying a lock state to visibility and enabled, and
 * parseButtonMessage rebuilds a ButtonInfo from such a message. merge copies the non-null fields
 * of another ButtonInfo with the same id onto this one, so partial updates can be applied to a
 * stored description.
 */
package com.norletor.commoncommandbar.buttons;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.norletor.commoncommandbar.buttons.enums.ButtonRegion;
import com.norletor.commoncommandbar.buttons.enums.ButtonState;
import com.norletor.commoncommandbar.buttons.enums.ButtonsLockState;

public class ButtonInfo {
    private static final String TAG = "ButtonInfo";

    /**
     * Keys shared by createButtonMessage and parseButtonMessage; a key changed on one side only
     * makes that field vanish on the other.
     */
    private static final String MSG_FIELD_BUTTON_ID = "buttonId";
    private static final String MSG_FIELD_REGION = "region";

    private static final String MSG_FIELD_IMAGE = "image";
    private static final String MSG_FIELD_IMAGE_FILTER = "image_filter";
    private static final String MSG_FIELD_TEXT = "text";

    private static final String MSG_FIELD_VISIBLE = "visible";
    private static final String MSG_FIELD_ENABLED = "enabled";
    private static final String MSG_FIELD_STATE = "state";

    private static final String MSG_FIELD_REMOTE_VIEWS = "remote_views";
    private static final String MSG_FIELD_PACKAGE_NAME = "packageName";

    /**
     * Set only by build, so every instance has a holder; its fields stay null until a builder
     * method sets them.
     */
    private ButtonInfoHolder buttonInfoHolder;

    private ButtonInfo() {
    }

    /**
     * msgNo becomes msg.what, and parseButtonMessage accepts the message only when given the same
     * number. packageName is written from the argument; the holder's own packageName is not used.
     * A null or empty id returns null, and state must not be null since equals is called on it.
     */
    public Message createButtonMessage(String packageName, int msgNo, ButtonsLockState state) {
        if (TextUtils.isEmpty(buttonInfoHolder.buttonId)) {
            return null;
        }

        Message msg = Message.obtain();
        msg.what = msgNo;
        Bundle bundle = new Bundle();
        bundle.putString(MSG_FIELD_BUTTON_ID, buttonInfoHolder.buttonId);
        bundle.putString(MSG_FIELD_PACKAGE_NAME, packageName);

        if (buttonInfoHolder.region != null) {
            bundle.putString(MSG_FIELD_REGION, buttonInfoHolder.region.name());
        }
        // Optional fields are written only when non-null, so after parsing they come back null.
        if (buttonInfoHolder.imageResourceId != null) {
            bundle.putInt(MSG_FIELD_IMAGE, buttonInfoHolder.imageResourceId);
        }
        if (buttonInfoHolder.imageColorFilterEnabled != null) {
            bundle.putBoolean(MSG_FIELD_IMAGE_FILTER, buttonInfoHolder.imageColorFilterEnabled);
        }
        if (buttonInfoHolder.text != null) {
            bundle.putString(MSG_FIELD_TEXT, buttonInfoHolder.text);
        }

        // enable back button anyway
        setLockableValue(bundle, MSG_FIELD_VISIBLE, buttonInfoHolder.visible, state.equals(ButtonsLockState.BUTTONS_LOCK_HIDDEN));
        // Unlike the optional fields, visible and enabled are always written.
        // BUTTONS_LOCK_DISABLED forces enabled to false just as BUTTONS_LOCK_HIDDEN forces visible
        // to false on the line before; any other lock state leaves both to the stored value or
        // true.
        setLockableValue(bundle, MSG_FIELD_ENABLED, buttonInfoHolder.enabled, state.equals(ButtonsLockState.BUTTONS_LOCK_DISABLED));

        if (buttonInfoHolder.state != null) {
            bundle.putString(MSG_FIELD_STATE, buttonInfoHolder.state.name());
        }

        if (buttonInfoHolder.remoteViews != null) {
            bundle.putParcelable(MSG_FIELD_REMOTE_VIEWS, buttonInfoHolder.remoteViews);
        }
        msg.setData(bundle);
        return msg;
    }

    /**
     * Writes false when the lock applies to a button other than "button_id_back"; otherwise writes
     * value, or true when value is null. For example, under BUTTONS_LOCK_HIDDEN with visible
     * unset, button "x" gets visible=false but "button_id_back" gets visible=true. The id is only
     * read when a lock applies, and by then createButtonMessage has already returned for an empty
     * id.
     */
    private void setLockableValue(Bundle bundle, String key, Boolean value, boolean isLockApplied) {
        boolean skipLock = isLockApplied && !getButtonId().equals("button_id_back");

        bundle.putBoolean(key, skipLock ? false : value != null ? value : true);
    }

    /**
     * Returns null unless msg.what equals msgWhat. Each key found in the Bundle goes through the
     * matching builder method, so a key that is missing leaves its field null.
     */
    public static ButtonInfo parseButtonMessage(Message msg, int msgWhat) {
        Bundle data = msg.getData();
        if (msg.what == msgWhat && data != null) {
            ButtonInfoBuilder ButtonInfoBuilder = new ButtonInfoBuilder(data.getString(MSG_FIELD_BUTTON_ID));
            if (data.containsKey(MSG_FIELD_PACKAGE_NAME)) {
                ButtonInfoBuilder.withPackage(data.getString(MSG_FIELD_PACKAGE_NAME));
            }
            if (data.containsKey(MSG_FIELD_REGION)) {
                String name = data.getString(MSG_FIELD_REGION);
                // An unknown region name throws IllegalArgumentException to the caller, while an
                // unknown state below is only logged and leaves the state null.
                ButtonInfoBuilder.withRegion(ButtonRegion.valueOf(name));
            }
            if (data.containsKey(MSG_FIELD_IMAGE)) {
                ButtonInfoBuilder.withImage(data.getInt(MSG_FIELD_IMAGE));
            }
            if (data.containsKey(MSG_FIELD_IMAGE_FILTER)) {
                ButtonInfoBuilder.withColorFilterEnabled(data.getBoolean(MSG_FIELD_IMAGE_FILTER));
            }
            if (data.containsKey(MSG_FIELD_TEXT)) {
                ButtonInfoBuilder.withText(data.getString(MSG_FIELD_TEXT));
            }
            if (data.containsKey(MSG_FIELD_VISIBLE)) {
                // Messages from createButtonMessage always carry visible and enabled, so after
                // that round trip both are non-null and already reflect the lock state.
                ButtonInfoBuilder.withVisible(data.getBoolean(MSG_FIELD_VISIBLE));
            }
            if (data.containsKey(MSG_FIELD_ENABLED)) {
                ButtonInfoBuilder.withEnabled(data.getBoolean(MSG_FIELD_ENABLED));
            }
            if (data.containsKey(MSG_FIELD_STATE)) {
                try {
                    ButtonInfoBuilder.withState(ButtonState.valueOf(data.getString(MSG_FIELD_STATE)));
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, e.toString());
                }
            }
            if (data.containsKey(MSG_FIELD_REMOTE_VIEWS)) {
                RemoteViews remoteViews = data.getParcelable(MSG_FIELD_REMOTE_VIEWS);
                ButtonInfoBuilder.withRemoteViews(remoteViews);
            }
            return ButtonInfoBuilder.build();
        }
        return null;
    }

    /**
     * Does nothing unless this id is non-null and equals the update's id. Each field takes the
     * update's value when non-null and keeps its own otherwise, so an update built with only
     * withText("Save") changes just the text. Region and packageName are never merged and keep
     * their first values.
     */
    public void merge(ButtonInfo update) {
        if (this.buttonInfoHolder.buttonId != null && this.buttonInfoHolder.buttonId.equals(update.getButtonId())) {
            this.buttonInfoHolder.text = update.buttonInfoHolder.text == null ? this.buttonInfoHolder.text : update.buttonInfoHolder.text;
            this.buttonInfoHolder.visible = update.buttonInfoHolder.visible == null ? this.buttonInfoHolder.visible : update.buttonInfoHolder.visible;
            this.buttonInfoHolder.enabled = update.buttonInfoHolder.enabled == null ? this.buttonInfoHolder.enabled : update.buttonInfoHolder.enabled;
            this.buttonInfoHolder.state = update.buttonInfoHolder.state == null ? this.buttonInfoHolder.state : update.buttonInfoHolder.state;
            this.buttonInfoHolder.imageResourceId = update.buttonInfoHolder.imageResourceId == null ? this.buttonInfoHolder.imageResourceId : update.buttonInfoHolder.imageResourceId;
            this.buttonInfoHolder.imageColorFilterEnabled = update.buttonInfoHolder.imageColorFilterEnabled == null ? this.buttonInfoHolder.imageColorFilterEnabled : update.buttonInfoHolder.imageColorFilterEnabled;
            this.buttonInfoHolder.remoteViews = update.buttonInfoHolder.remoteViews == null ? this.buttonInfoHolder.remoteViews : update.buttonInfoHolder.remoteViews;
        }
    }

    public String getButtonId() {
        return buttonInfoHolder.buttonId;
    }

    public String getPackageName() {
        return buttonInfoHolder.packageName;
    }

    /**
     * @return button region, can be null if not set.
     */
    public ButtonRegion getRegion() {
        return buttonInfoHolder.region;
    }

    /**
     * @return resource id - in case image was specified.
     */
    public Integer getImageResourceId() {
        return buttonInfoHolder.imageResourceId;
    }

    /**
     * @return whether the image color filter is enabled, can be null if not set.
     */
    public Boolean getImageColorFilterEnabled() {
        return buttonInfoHolder.imageColorFilterEnabled;
    }

    public String getText() {
        return buttonInfoHolder.text;
    }

    public Boolean getVisible() {
        return buttonInfoHolder.visible;
    }

    public Boolean getEnabled() {
        return buttonInfoHolder.enabled;
    }

    public ButtonState getState() {
        return buttonInfoHolder.state;
    }

    public RemoteViews getRemoteViews() {
        return buttonInfoHolder.remoteViews;
    }

    @Override
    public String toString() {
        return buttonInfoHolder.toString();
    }

    /**
     * Boxed types let null mean not given, which merge and createButtonMessage both rely on.
     */
    private static class ButtonInfoHolder {
        public String buttonId;
        public ButtonRegion region;
        public String packageName;
        public Integer imageResourceId;
        public Boolean imageColorFilterEnabled;
        public String text;
        public Boolean visible;
        public Boolean enabled;
        public ButtonState state;
        public RemoteViews remoteViews;

        @Override
        public String toString() {
            return "ButtonInfo{" +
                    "buttonId='" + buttonId + '\'' +
                    ", region=" + region +
                    ", packageName=" + packageName +
                    ", imageResourceId=" + imageResourceId +
                    ", imageColorFilterEnabled=" + imageColorFilterEnabled +
                    ", text='" + text + '\'' +
                    ", visible=" + visible +
                    ", enabled=" + enabled +
                    ", state=" + state +
                    ", remoteViews=" + remoteViews +
                    '}';
        }
    }

    /**
     * build passes this same holder to the new ButtonInfo, so with calls made on the builder after
     * build also change that ButtonInfo.
     */
    public static class ButtonInfoBuilder {
        ButtonInfoHolder holder;

        public ButtonInfoBuilder(String buttonId) {
            holder = new ButtonInfoHolder();
            holder.buttonId = buttonId;
        }

        public ButtonInfoBuilder withPackage(String packageName) {
            holder.packageName = packageName;
            return this;
        }

        public ButtonInfoBuilder withRegion(ButtonRegion region) {
            holder.region = region;
            return this;
        }

        public ButtonInfoBuilder withImage(int resourceId) {
            holder.imageResourceId = resourceId;
            return this;
        }

        public ButtonInfoBuilder withColorFilterEnabled(boolean colorFilterEnabled) {
            holder.imageColorFilterEnabled = colorFilterEnabled;
            return this;
        }

        public ButtonInfoBuilder withText(String text) {
            holder.text = text;
            return this;
        }

        public ButtonInfoBuilder withVisible(boolean visible) {
            holder.visible = visible;
            return this;
        }

        public ButtonInfoBuilder withEnabled(boolean enabled) {
            holder.enabled = enabled;
            return this;
        }

        public ButtonInfoBuilder withState(ButtonState state) {
            holder.state = state;
            return this;
        }

        public ButtonInfoBuilder withRemoteViews(RemoteViews remoteViews) {
            holder.remoteViews = remoteViews;
            return this;
        }

        public ButtonInfo build() {
            ButtonInfo buttonInfo = new ButtonInfo();
            buttonInfo.buttonInfoHolder = holder;
            return buttonInfo;
        }
    }
}
