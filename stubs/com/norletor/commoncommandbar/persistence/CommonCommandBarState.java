// Part of the command bar client library (com.norletor.commoncommandbar), whose persistence
// package the project does not hold: the app's side of the bar's state. It keeps the bar
// settings and the app's buttons, sends each change to the bar service, and sends all of it
// again when the service hands over a new messenger (pushState).
package com.norletor.commoncommandbar.persistence;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.norletor.commoncommandbar.buttons.ButtonInfo;
import com.norletor.commoncommandbar.buttons.ButtonValues;
import com.norletor.commoncommandbar.buttons.enums.ButtonState;
import com.norletor.commoncommandbar.buttons.enums.ButtonsLockState;
import com.norletor.commoncommandbar.themes.ThemeInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommonCommandBarState {
    private static final String TAG = "CCBState";

    /** Message codes that the app sends to the bar service. */
    public static final int MSG_BAR_VISIBILITY = 200;
    public static final int MSG_BAR_MINIMIZABLE = 201;
    public static final int MSG_THEME = 202;
    public static final int MSG_BUTTONS_LOCK = 203;
    public static final int MSG_BUTTON = 300;
    public static final int MSG_PEN_TOASTS = 410;

    public static final String FIELD_VALUE = "value";
    public static final String FIELD_OVERLAY = "overlay";
    public static final String FIELD_PACKAGE = "command_bar_package";

    private final boolean isServerActivated;
    private final String packageName;

    private boolean visible = true;
    private boolean minimizable = true;
    private boolean penToastsEnabled = true;
    private ThemeInfo theme;
    private ButtonsLockState buttonsLockState = ButtonsLockState.BUTTONS_LOCK_NONE;
    private boolean lockFromOverlay;
    private final Map<String, ButtonInfo> buttons = new LinkedHashMap<>();

    public CommonCommandBarState(Context context, boolean isServerActivated, String packageName) {
        this.isServerActivated = isServerActivated;
        this.packageName = packageName;
    }

    public synchronized void setBarVisibility(Messenger messenger, boolean visible) {
        this.visible = visible;
        send(messenger, valueMessage(MSG_BAR_VISIBILITY, visible));
    }

    public synchronized boolean isVisible() {
        return visible;
    }

    public synchronized void setBarMinimizable(Messenger messenger, boolean minimizable) {
        this.minimizable = minimizable;
        send(messenger, valueMessage(MSG_BAR_MINIMIZABLE, minimizable));
    }

    public synchronized boolean isMinimizable() {
        return minimizable;
    }

    public synchronized void setTheme(Messenger messenger, ThemeInfo theme) {
        this.theme = theme;
        send(messenger, themeMessage());
    }

    public synchronized void setButtonsLockState(Messenger messenger, ButtonsLockState state, boolean overlay) {
        this.buttonsLockState = state;
        this.lockFromOverlay = overlay;
        send(messenger, lockMessage());
        // The lock changes what every button reports as visible and enabled.
        for (ButtonInfo info : buttons.values()) {
            if (!ButtonValues.globalButtons.contains(info.getButtonId())) {
                send(messenger, info.createButtonMessage(packageName, MSG_BUTTON, buttonsLockState));
            }
        }
    }

    public void addButton(Messenger messenger, String buttonId) {
        addButton(messenger, new ButtonInfo.ButtonInfoBuilder(buttonId).build());
    }

    /**
     * Adding a button that is already there merges the new values into it.
     */
    public synchronized void addButton(Messenger messenger, ButtonInfo info) {
        ButtonInfo current = buttons.get(info.getButtonId());
        if (current == null) {
            buttons.put(info.getButtonId(), info);
            current = info;
        } else {
            current.merge(info);
        }
        send(messenger, current.createButtonMessage(packageName, MSG_BUTTON, buttonsLockState));
    }

    public void setButtonVisibility(Messenger messenger, String buttonId, boolean visible) {
        addButton(messenger, new ButtonInfo.ButtonInfoBuilder(buttonId).withVisible(visible).build());
    }

    public void setButtonEnabled(Messenger messenger, String buttonId, boolean enabled) {
        addButton(messenger, new ButtonInfo.ButtonInfoBuilder(buttonId).withEnabled(enabled).build());
    }

    public void setButtonText(Messenger messenger, String buttonId, String text) {
        addButton(messenger, new ButtonInfo.ButtonInfoBuilder(buttonId).withText(text).build());
    }

    public void setButtonState(Messenger messenger, String buttonId, ButtonState state) {
        addButton(messenger, new ButtonInfo.ButtonInfoBuilder(buttonId).withState(state).build());
    }

    public void setButtonImage(Messenger messenger, String buttonId, int imageResourceId) {
        addButton(messenger, new ButtonInfo.ButtonInfoBuilder(buttonId).withImage(imageResourceId).build());
    }

    public void setButtonRemoteViews(Messenger messenger, String buttonId, RemoteViews views) {
        addButton(messenger, new ButtonInfo.ButtonInfoBuilder(buttonId).withRemoteViews(views).build());
    }

    public synchronized void setPenToastsEnabled(Messenger messenger, boolean enabled) {
        penToastsEnabled = enabled;
        send(messenger, valueMessage(MSG_PEN_TOASTS, enabled));
    }

    /** A button that was never added, or has no value set, counts as visible, enabled and normal. */
    public synchronized boolean getButtonVisibility(String buttonId) {
        ButtonInfo info = buttons.get(buttonId);
        return info == null || info.getVisible() == null || info.getVisible();
    }

    public synchronized boolean getButtonEnabled(String buttonId) {
        ButtonInfo info = buttons.get(buttonId);
        return info == null || info.getEnabled() == null || info.getEnabled();
    }

    public synchronized ButtonState getButtonState(String buttonId) {
        ButtonInfo info = buttons.get(buttonId);
        return info == null || info.getState() == null ? ButtonState.BUTTON_STATE_NORMAL : info.getState();
    }

    /**
     * Sends the app's buttons to a new regular messenger, and with full also the bar settings.
     */
    public synchronized void pushState(Messenger messenger, boolean full, boolean overlay) {
        if (full) {
            send(messenger, valueMessage(MSG_BAR_VISIBILITY, visible));
            send(messenger, valueMessage(MSG_BAR_MINIMIZABLE, minimizable));
            send(messenger, valueMessage(MSG_PEN_TOASTS, penToastsEnabled));
            if (theme != null) {
                send(messenger, themeMessage());
            }
            lockFromOverlay = overlay;
            send(messenger, lockMessage());
        }
        for (ButtonInfo info : buttons.values()) {
            if (!ButtonValues.globalButtons.contains(info.getButtonId())) {
                send(messenger, info.createButtonMessage(packageName, MSG_BUTTON, buttonsLockState));
            }
        }
    }

    public synchronized void pushGlobalButtonsState(Messenger messenger) {
        for (ButtonInfo info : buttons.values()) {
            if (ButtonValues.globalButtons.contains(info.getButtonId())) {
                send(messenger, info.createButtonMessage(packageName, MSG_BUTTON, ButtonsLockState.BUTTONS_LOCK_NONE));
            }
        }
    }

    private Message valueMessage(int what, boolean value) {
        Message message = Message.obtain();
        message.what = what;
        Bundle data = new Bundle();
        data.putString(FIELD_PACKAGE, packageName);
        data.putBoolean(FIELD_VALUE, value);
        message.setData(data);
        return message;
    }

    private Message themeMessage() {
        Message message = Message.obtain();
        message.what = MSG_THEME;
        Bundle data = new Bundle();
        data.putString(FIELD_PACKAGE, packageName);
        data.putString(FIELD_VALUE, theme.getThemeId());
        message.setData(data);
        return message;
    }

    private Message lockMessage() {
        Message message = Message.obtain();
        message.what = MSG_BUTTONS_LOCK;
        Bundle data = new Bundle();
        data.putString(FIELD_PACKAGE, packageName);
        data.putString(FIELD_VALUE, buttonsLockState.name());
        data.putBoolean(FIELD_OVERLAY, lockFromOverlay);
        message.setData(data);
        return message;
    }

    /**
     * Nothing is sent while the server is not activated or there is no messenger yet; the state
     * is kept and goes out with the next pushState.
     */
    private void send(Messenger messenger, Message message) {
        if (!isServerActivated || messenger == null || message == null) {
            return;
        }
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            Log.e(TAG, "send failed: " + e);
        }
    }
}
