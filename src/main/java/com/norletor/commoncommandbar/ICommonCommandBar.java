/*
 * Declares the command bar's client calls: registration calls overloaded by listener type, matched
 * by name with unregister, unregisterOverlay and unregisterPersistentListeners; setters and
 * getters keyed by button id; and calls that take a MotionEvent. Plain registration takes only a
 * listener for button events. The four-argument and overlay forms also take a pen picker listener
 * and the view used for finger inking.
 */
package com.norletor.commoncommandbar;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.norletor.commoncommandbar.buttons.ButtonInfo;
import com.norletor.commoncommandbar.buttons.enums.ButtonState;
import com.norletor.commoncommandbar.buttons.enums.ButtonsLockState;
import com.norletor.commoncommandbar.themes.ThemeInfo;

/**
 * What an app can do with the command bar: register its listeners, add its buttons and change
 * their state.
 */
public interface ICommonCommandBar {
    void register(Context context, ICommonCommandBarListener commonCommandBarListener);

    void register(Context clientContext, ICommonCommandBarListener commonCommandBarListener, IPenPickerListener extraPenListener, View fingerInkingView);

    void registerOverlay(Context context, ICommonCommandBarListener commonCommandBarListener, IPenPickerListener extraPenListener, View fingerInkingView);

    void registerPersistent(Context clientContext, ICommonCommandBarStateListener stateListener);

    /**
     * Takes the listener that gets one StateChangeEvent, where ICommonCommandBarStateListener gets
     * visibility and width as two arguments.
     */
    void registerPersistent(Context clientContext, ICommonCommandBarStateChangeListener stateChangeListener);

    void registerPersistent(Context clientContext, IPenPickerListener stateChangeListener);

    void registerPersistent(Context clientContext, ICommonCommandBarListener buttonListener);

    void registerPersistent(Context clientContext, ICommonCommandBarPackageListener packageListener);

    /**
     * Takes the state and pen listeners in one call; the registerPersistent overloads take the
     * same two listener types one at a time.
     */
    @Deprecated
    void registerPersistentListeners(Context clientContext, ICommonCommandBarStateListener stateListener, IPenPickerListener penListener);

    void unregister();

    void unregisterOverlay();

    void unregisterPersistentListeners(Context clientContext);

    void setBarVisibility(boolean visible);

    void setBarMinimizable(boolean minimizable);

    void setTheme(String theme);

    void setTheme(ThemeInfo info);

    void setButtonsLock(ButtonsLockState state);

    void addButton(String buttonId);

    void addButton(ButtonInfo info);

    void setButtonVisibility(String buttonId, boolean visible);

    void setButtonEnabled(String buttonId, boolean enabled);

    void setButtonText(String buttonId, String text);

    void setButtonState(String buttonId, ButtonState state);

    void setButtonImage(String buttonId, int imageResourceId);

    void setButtonRemoteViews(String buttonId, RemoteViews views);

    void setPenToastsEnabled(boolean enabled);

    /**
     * Getters for the per-button visibility, enabled flag and state that the setters above take.
     */
    boolean getButtonVisibility(String buttonId);

    boolean getButtonEnabled(String buttonId);

    ButtonState getButtonState(String buttonId);

    void prepareCacheForTouchEvent(MotionEvent touchEvent);

    /**
     * Finger inking has a getter and a setter here, and its view is passed at registration.
     */
    boolean getFingerInkingEnabled();

    void setFingerInkingEnabled(boolean enabled);

    void sendTouchEvent(MotionEvent touchEvent);

    boolean isOverlay();
}
