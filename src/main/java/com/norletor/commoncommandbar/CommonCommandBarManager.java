/*
 * Client-side entry point that forwards bar commands through a ClientIPC and a
 * CommonCommandBarState, both created together in init. Bar-wide setters hand the state object the
 * service messenger from clientIPC, button setters hand it the messenger clientIPC picks for that
 * button id, and getters read the state object directly. Registration goes through clientIPC and
 * can attach a touch listener to an optional view, which unregister removes. The manager is also
 * given to ClientIPC as its state sender, so pushState replays state to a reply messenger and, in
 * overlay mode, sends one cached touch event.
 */
package com.norletor.commoncommandbar;

import android.content.Context;
import android.os.Messenger;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.norletor.commoncommandbar.buttons.ButtonInfo;
import com.norletor.commoncommandbar.buttons.enums.ButtonState;
import com.norletor.commoncommandbar.buttons.enums.ButtonsLockState;
import com.norletor.commoncommandbar.ipc.ClientIPC;
import com.norletor.commoncommandbar.ipc.StateChangeEvent;
import com.norletor.commoncommandbar.persistence.CommonCommandBarState;
import com.norletor.commoncommandbar.themes.ThemeInfo;
import com.norletor.commoncommandbar.themes.ThemeValues;

/**
 * Low-level class for accessing and manipulating bar's state.
 */
public class CommonCommandBarManager implements ICommonCommandBar, ClientIPC.IStateSender {
    private static final String TAG = "CommonCommandBarManager";

    /**
     * Must be created before commonCommandBarState, whose constructor takes the package name that
     * clientIPC resolves.
     */
    private ClientIPC clientIPC;
    private CommonCommandBarState commonCommandBarState;

    /**
     * Same as the two-argument constructor with isServerActivated set to true.
     */
    public CommonCommandBarManager(Context context) {
        init(context, true);
    }

    public CommonCommandBarManager(Context context, boolean isServerActivated) {
        init(context, isServerActivated);
    }

    /**
     * Both constructors call this, so it is the only place the two collaborators are set. The
     * order is required: commonCommandBarState needs clientIPC.getPackageName, so clientIPC must
     * exist first.
     */
    protected void init(Context context, boolean isServerActivated) {
        clientIPC = new ClientIPC(context, this);
        commonCommandBarState = new CommonCommandBarState(context, isServerActivated, clientIPC.getPackageName(context));
    }

    @Override
    public void register(Context context, ICommonCommandBarListener commonCommandBarListener) {
        // Passes no extra pen listener and no finger-inking view, so no touch listener gets
        // attached.
        register(context, commonCommandBarListener, null, null);
    }

    @Override
    public void register(Context clientContext, ICommonCommandBarListener commonCommandBarListener, IPenPickerListener extraPenListener, View fingerInkingView) {
        Log.d(TAG, "register");
        // false marks a regular registration; registerOverlay uses the same ClientIPC call with
        // true.
        clientIPC.registerRegular(clientContext, false, commonCommandBarListener, extraPenListener);
        onPostRegister(fingerInkingView);
    }

    @Override
    public void registerOverlay(Context context, ICommonCommandBarListener commonCommandBarListener, IPenPickerListener extraPenListener, View fingerInkingView) {
        Log.d(TAG, "register overlay");
        clientIPC.registerRegular(context, true, commonCommandBarListener, extraPenListener);
        onPostRegister(fingerInkingView);
    }

    /**
     * Keeps the view so unregister can later clear its listener. With a null view nothing is
     * attached and any view stored earlier is left as it was.
     */
    private void onPostRegister(View fingerInkingView) {
        if (fingerInkingView != null) {
            touchInterceptView = fingerInkingView;
            touchInterceptView.setOnTouchListener(touchListener);
        }
    }

    /**
     * Only ACTION_DOWN is acted on, first through clientIPC.onTouch and then sent as a full touch
     * event. Returning false leaves the event unconsumed, so the view goes on handling it as
     * usual.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                clientIPC.onTouch(event);
                sendTouchEvent(event);
            }
            return false;
        }
    };
    private View touchInterceptView;

    @Override
    public void registerPersistent(Context clientContext, final ICommonCommandBarStateListener stateListener) {
        Log.d(TAG, "register deprecated state persistent listener");
        // Adapts the older listener type to the StateChangeEvent one; only the visible flag and
        // width reach stateListener.
        ICommonCommandBarStateChangeListener stateChangeListener = new ICommonCommandBarStateChangeListener() {
            @Override
            public void onCommonCommandBarStateChange(StateChangeEvent state) {
                stateListener.onCommonCommandBarStateChange(state.getVisible(), state.getWidth());
            }
        };
        clientIPC.registerPersistent(clientContext, stateChangeListener);
    }

    @Override
    public void registerPersistent(Context clientContext, ICommonCommandBarStateChangeListener stateChangeListener) {
        Log.d(TAG, "register state persistent listener");
        clientIPC.registerPersistent(clientContext, stateChangeListener);
    }

    @Override
    public void registerPersistent(Context clientContext, IPenPickerListener stateChangeListener) {
        Log.d(TAG, "register pens persistent listener");
        clientIPC.registerPersistent(clientContext, stateChangeListener);
    }

    @Override
    public void registerPersistent(Context clientContext, ICommonCommandBarListener buttonListener) {
        Log.d(TAG, "register buttons persistent listener");
        clientIPC.registerPersistent(clientContext, buttonListener);
    }

    @Override
    public void registerPersistent(Context clientContext, ICommonCommandBarPackageListener packageListener) {
        Log.d(TAG, "register package persistent listener");
        clientIPC.registerPersistent(clientContext, packageListener);
    }

    @Override
    @Deprecated
    public void registerPersistentListeners(Context clientContext, ICommonCommandBarStateListener stateListener, IPenPickerListener penListener) {
        Log.w(TAG, "register persistent listeners - this method was deprecated");
        // Each listener is registered only when non-null, so either may be null to register just
        // the other.
        if (stateListener != null) {
            registerPersistent(clientContext, stateListener);
        }
        if (penListener != null) {
            registerPersistent(clientContext, penListener);
        }
    }

    @Override
    public void unregister() {
        Log.d(TAG, "unregister");
        clientIPC.unregister();
        // Detaches the listener and drops the reference, so a later register with another view
        // starts with nothing attached.
        if (touchInterceptView != null) {
            touchInterceptView.setOnTouchListener(null);
            touchInterceptView = null;
        }
    }

    @Override
    public void unregisterOverlay() {
        // Unlike unregister, this leaves any finger-inking view's touch listener attached.
        Log.d(TAG, "unregister overlay");
        clientIPC.unregister();
    }

    @Override
    public void unregisterPersistentListeners(Context clientContext) {
        clientIPC.unregisterPersistentListeners(clientContext);
    }

    @Override
    public void setBarVisibility(boolean visible) {
        // Bar-wide changes always go out through the service messenger, never a per-button one.
        commonCommandBarState.setBarVisibility(clientIPC.getServiceMessenger(), visible);
    }

    public boolean isVisible() {
        return commonCommandBarState.isVisible();
    }

    @Override
    public void setBarMinimizable(boolean minimizable) {
        commonCommandBarState.setBarMinimizable(clientIPC.getServiceMessenger(), minimizable);
    }

    public boolean isMinimizable() {
        return commonCommandBarState.isMinimizable();
    }


    @Override
    public void setTheme(String theme) {
        Log.d(TAG, "Set theme with id");
        // Only ids contained in ThemeValues.standartThemes are sent, wrapped in a ThemeInfo built
        // from the id; any other id is logged and ignored without throwing.
        if (ThemeValues.standartThemes.contains(theme)) {
            commonCommandBarState.setTheme(clientIPC.getServiceMessenger(), new ThemeInfo.ThemeInfoBuilder(theme).build());
        } else
            Log.e(TAG, "Standard theme not found: " + theme);
    }

    @Override
    public void setTheme(ThemeInfo info) {
        Log.d(TAG, "Set theme with info");
        // No check against standard themes here; the ThemeInfo is passed on as given.
        commonCommandBarState.setTheme(clientIPC.getServiceMessenger(), info);
    }

    @Override
    public void setButtonsLock(ButtonsLockState state) {
        Log.d(TAG, "Set buttons lock state: " + state);
        // The current overlay flag from clientIPC goes along with the lock state.
        commonCommandBarState.setButtonsLockState(clientIPC.getServiceMessenger(), state, isOverlay());
    }

    @Override
    public void addButton(String buttonId) {
        Log.d(TAG, "addButton with id");
        // Button commands use the messenger clientIPC returns for this id, which need not be the
        // service messenger.
        commonCommandBarState.addButton(clientIPC.getMessengerForButton(buttonId), buttonId);
    }

    @Override
    public void addButton(ButtonInfo info) {
        Log.d(TAG, "addButton with info");
        // info must not be null, since its id is read to choose the messenger.
        commonCommandBarState.addButton(clientIPC.getMessengerForButton(info.getButtonId()), info);
    }

    @Override
    public void setButtonVisibility(String buttonId, boolean visible) {
        Log.d(TAG, "Change button visibility");
        commonCommandBarState.setButtonVisibility(clientIPC.getMessengerForButton(buttonId), buttonId, visible);
    }

    @Override
    public void setButtonEnabled(String buttonId, boolean enabled) {
        Log.d(TAG, "Change button enabled");
        commonCommandBarState.setButtonEnabled(clientIPC.getMessengerForButton(buttonId), buttonId, enabled);
    }

    @Override
    public void setButtonText(String buttonId, String text) {
        Log.d(TAG, "Change button text");
        commonCommandBarState.setButtonText(clientIPC.getMessengerForButton(buttonId), buttonId, text);
    }

    @Override
    public void setButtonState(String buttonId, ButtonState state) {
        Log.d(TAG, "Change button state");
        commonCommandBarState.setButtonState(clientIPC.getMessengerForButton(buttonId), buttonId, state);
    }

    @Override
    public void setButtonImage(String buttonId, int imageResourceId) {
        Log.d(TAG, "Change button image");
        commonCommandBarState.setButtonImage(clientIPC.getMessengerForButton(buttonId), buttonId, imageResourceId);
    }

    @Override
    public void setButtonRemoteViews(String buttonId, RemoteViews views) {
        Log.d(TAG, "Change button remote views");
        commonCommandBarState.setButtonRemoteViews(clientIPC.getMessengerForButton(buttonId), buttonId, views);
    }

    @Override
    public void setPenToastsEnabled(boolean enabled) {
        Log.d(TAG, "Change pen toasts enabled");
        commonCommandBarState.setPenToastsEnabled(clientIPC.getServiceMessenger(), enabled);
    }

    @Override
    public boolean getButtonVisibility(String buttonId) {
        // Button getters read commonCommandBarState only; clientIPC is not involved.
        return commonCommandBarState.getButtonVisibility(buttonId);
    }

    @Override
    public boolean getButtonEnabled(String buttonId) {
        return commonCommandBarState.getButtonEnabled(buttonId);
    }

    @Override
    public ButtonState getButtonState(String buttonId) {
        return commonCommandBarState.getButtonState(buttonId);
    }

    /**
     * Private copy of the last event given to prepareCacheForTouchEvent, kept until pushState
     * sends it in overlay mode or a new call replaces it.
     */
    private MotionEvent cachedTouchEvent;

    @Override
    public void prepareCacheForTouchEvent(MotionEvent touchEvent) {
        // Recycles the old copy before replacing it, so at most one cached event is held; a null
        // argument just clears the cache.
        if (cachedTouchEvent != null) {
            cachedTouchEvent.recycle();
        }
        // MotionEvent.obtain makes a copy, so the caller may recycle its own event afterwards.
        cachedTouchEvent = touchEvent != null ? MotionEvent.obtain(touchEvent) : null;
        // As in the touch listener, only ACTION_DOWN reaches clientIPC.onTouch here; the full
        // event waits in the cache.
        if (touchEvent != null && touchEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            clientIPC.onTouch(touchEvent);
        }
    }

    @Override
    public boolean getFingerInkingEnabled() {
        // Finger-inking settings are read and written through clientIPC, not
        // commonCommandBarState.
        return clientIPC.isFingerInkEnabled();
    }

    @Override
    public void setFingerInkingEnabled(boolean enabled) {
        clientIPC.setFingerInkingEnabled(enabled);
    }

    @Override
    public void sendTouchEvent(MotionEvent touchEvent) {
        Log.d(TAG, "send TouchEvent " + touchEvent);
        clientIPC.sendTouchEvent(touchEvent);
    }

    @Override
    public boolean isOverlay() {
        return clientIPC.isOverlay();
    }

    @Override
    public void pushState(Messenger replyMessenger) {
        // The whole state goes to replyMessenger first, so the receiver has it before any cached
        // touch event arrives.
        commonCommandBarState.pushState(replyMessenger, true, isOverlay());
        if (isOverlay() && cachedTouchEvent != null) {
            sendTouchEvent(cachedTouchEvent);
            // Cleared so the cached event is sent at most once; outside overlay mode it stays
            // until replaced.
            cachedTouchEvent = null;
        }
    }

    @Override
    public void pushGlobalButtonsState(Messenger replyMessenger) {
        // Unlike pushState, no cached touch event is sent here.
        commonCommandBarState.pushGlobalButtonsState(replyMessenger);
    }
}
