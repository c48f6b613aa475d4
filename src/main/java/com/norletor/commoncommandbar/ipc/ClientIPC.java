/*
 * Connects a client app to a fixed external service by sending register and unregister intents
 * with startService, each carrying a Messenger that wraps the shared
 * CommonCommandBarManagerHandler so the service can reply. The handler hands back two service
 * Messengers: the regular one goes to messengerListener and the persistent one to
 * persistentMessengerListener. Both are stored here, linked for binder death, and used by
 * sendDataMessage and getMessengerForButton. When either messenger arrives, the IStateSender is
 * asked to push current state to it. When a linked binder dies, a delayed re-registration is
 * posted on the handler, rebuilt from the fields and listeners that still remain.
 */
package com.norletor.commoncommandbar.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.norletor.commoncommandbar.ICommonCommandBarListener;
import com.norletor.commoncommandbar.ICommonCommandBarPackageListener;
import com.norletor.commoncommandbar.ICommonCommandBarStateChangeListener;
import com.norletor.commoncommandbar.IPenPickerListener;
import com.norletor.commoncommandbar.buttons.ButtonChangeEvent;
import com.norletor.commoncommandbar.buttons.ButtonValues;

public class ClientIPC {
    private static final String TAG = "ClientIPC";
    /**
     * Delay in milliseconds before the regular register intent is re-sent after its binder dies;
     * the persistent re-registration waits 6000 ms instead.
     */
    private static final int DEATH_RECONNECT_TIMEOUT = 5000;
    private static final int DEATH_RECONNECT_TIMEOUT_PERSISTENT = 6000;

    /**
     * Called back when a service Messenger arrives or global buttons unlock, so the owner can
     * replay its current state to that connection.
     */
    private IStateSender stateSender;
    /**
     * Package name, a space and the registering Context's hashCode. It is set by registerRegular
     * and cleared on detach, and it must be non-empty for both overlay unregister and the regular
     * reconnect after binder death.
     */
    private String contextHash;
    private Context appContext;
    private boolean isOverlay = false;
    /**
     * Set by onHold and cleared when a new regular messenger arrives or on detach; while true,
     * getServiceMessenger returns null, so sendDataMessage drops messages without error.
     */
    private boolean isOnHold = false;
    private Messenger serviceMessenger;
    private Messenger persistentServiceMessenger;
    private CommonCommandBarManagerHandler managerHandler;

    /**
     * The application context is kept because unregister and the death reconnects start the
     * service without receiving a Context argument.
     */
    public ClientIPC(Context context, IStateSender stateSender) {
        this.appContext = context.getApplicationContext();
        this.managerHandler = new CommonCommandBarManagerHandler();
        this.stateSender = stateSender;
    }

    /**
     * pushState receives the new regular messenger; pushGlobalButtonsState receives
     * persistentServiceMessenger, which can be null when called on a global-buttons unlock before
     * any persistent messenger has arrived.
     */
    public interface IStateSender {
        void pushState(Messenger serviceMessenger);

        void pushGlobalButtonsState(Messenger persistentServiceMessenger);
    }

    // PUBLIC API

    public void registerRegular(Context context, boolean overlay,
                                ICommonCommandBarListener commonCommandBarListener,
                                IPenPickerListener penPickerListener) {
        // The overlay flag and contextHash must be set before the intent is built, because
        // getRegularRegisterIntent copies both into extras; the has-pen extra is true only when a
        // pen listener is passed.
        isOverlay = overlay;
        contextHash = context.getPackageName() + " " + context.hashCode();
        registerInternal(context, getRegularRegisterIntent(context, penPickerListener != null),
                commonCommandBarListener, penPickerListener);
    }

    /**
     * The listener is stored in the handler first and the intent is sent only if the handler then
     * reports it present, so a null listener is stored and nothing is sent.
     */
    public void registerPersistent(final Context context,
                                   ICommonCommandBarStateChangeListener stateChangeListener) {
        Log.d(TAG, "register state persistent listener");
        managerHandler.setupStatePersistentListener(stateChangeListener);
        registerPersistentForState(context);
    }

    /**
     * Also called by the persistent death reconnect, where the check skips this kind if it was
     * never set up or has been cleared.
     */
    private void registerPersistentForState(Context context) {
        if (managerHandler.hasStatePersistentListener()) {
            registerInternal(context,
                    getPersistentRegisterIntent(context, "command_bar_persistent_state_listener", true), null, null);
        }
    }

    public void registerPersistent(final Context context,
                                   IPenPickerListener penPickerListener) {
        Log.d(TAG, "register pens persistent listener");
        managerHandler.setupPenPersistentListener(penPickerListener);
        registerPersistentForPen(context);
    }

    private void registerPersistentForPen(Context context) {
        if (managerHandler.hasPenPersistentListener()) {
            registerInternal(context,
                    getPersistentRegisterIntent(context, "command_bar_persistent_pen_listener", true), null, null);
        }
    }

    /**
     * The wrapper is always non-null, so this overload always sends an intent. Only here is
     * persistentMessengerListener given to the handler, so the persistent messenger, and with it
     * any messenger for global buttons, arrives only after a buttons persistent registration.
     */
    public void registerPersistent(final Context context,
                                   ICommonCommandBarListener commonCommandBarListener) {
        Log.d(TAG, "register buttons persistent listener");
        managerHandler.setupButtonsPersistentListener(getWrappedPersistentButtonsListener(commonCommandBarListener), persistentMessengerListener);
        registerPersistentForButtons(context);
    }

    private void registerPersistentForButtons(Context context) {
        if (managerHandler.hasButtonsPersistentListener()) {
            registerInternal(context,
                    getPersistentRegisterIntent(context, "command_bar_persistent_buttons_listener", true), null, null);
        }
    }

    public void registerPersistent(Context context, ICommonCommandBarPackageListener listener){
        Log.d(TAG, "register package persistent listener");
        managerHandler.setupPackagePersistentListener(listener);
        registerPersistentForPackage(context);
    }

    private void registerPersistentForPackage(Context context) {
        if (managerHandler.hasPackagePersistentListener()) {
            registerInternal(context,
                    getPersistentRegisterIntent(context, "command_bar_persistent_package_listener", true), null, null);
        }
    }

    // INTENTS

    private Intent getBaseRegisterIntent(Context context) {
        // Every register intent targets the same service component and carries a Messenger over
        // managerHandler, through which the service's replies reach
        // CommonCommandBarManagerHandler.handleMessage.
        Intent registerIntent = new Intent();
        registerIntent.setComponent(new ComponentName("com.norletor.smartsystemui", "com.norletor.smartsystemui.SmartSystemUIService"));
        registerIntent.putExtra("command_bar_package", getPackageName(context));
        registerIntent.putExtra("command_bar_messenger", new Messenger(managerHandler));
        return registerIntent;
    }

    private Intent getRegularRegisterIntent(Context context, boolean hasPenListener){
        Intent intent = getBaseRegisterIntent(context);
        intent.putExtra("command_bar_overlay", isOverlay);
        intent.putExtra("command_bar_has_pen_listener", hasPenListener);
        intent.putExtra("command_bar_context_hash", contextHash);
        return intent;
    }

    /**
     * The four persistent kinds differ only in which key is set to listens; no overlay flag or
     * context hash is added.
     */
    private Intent getPersistentRegisterIntent(Context context, String persistentKey, boolean listens){
        Intent intent = getBaseRegisterIntent(context);
        intent.putExtra(persistentKey, listens);
        return intent;
    }

    /**
     * Repeats the package, contextHash and overlay flag sent by getRegularRegisterIntent and adds
     * an unregister flag; used only from unregister's overlay branch.
     */
    private Intent getUnregisterIntent(Context context) {
        Intent unregisterIntent = new Intent();
        unregisterIntent.setComponent(new ComponentName("com.norletor.smartsystemui", "com.norletor.smartsystemui.SmartSystemUIService"));
        unregisterIntent.putExtra("command_bar_package", getPackageName(context));
        unregisterIntent.putExtra("command_bar_context_hash", contextHash);
        unregisterIntent.putExtra("command_bar_overlay", isOverlay);
        unregisterIntent.putExtra("command_bar_unregister", true);
        return unregisterIntent;
    }

    // REGISTER/UNREGISTER LOCAL LISTENERS

    private void registerInternal(Context context, Intent registerIntent, ICommonCommandBarListener commonCommandBarListener,
                                  IPenPickerListener penPickerListener) {
        // Each registration, persistent ones included, re-registers messengerListener with the
        // handler; persistent ones pass null listeners, and a null button listener does not
        // replace the handler's current one.
        managerHandler.register(commonCommandBarListener, penPickerListener, messengerListener);
        context.startService(registerIntent);
    }

    /**
     * All four persistent listeners are cleared and the persistent messenger detached before a
     * single unregister intent is sent; the regular registration and its messenger stay as they
     * are.
     */
    public void unregisterPersistentListeners(Context context) {
        managerHandler.setupStatePersistentListener(null);
        managerHandler.setupPenPersistentListener(null);
        managerHandler.setupButtonsPersistentListener(null, null);
        managerHandler.setupPackagePersistentListener(null);
        persistentMessengerListener.onMessengerDetach();
        Intent unregisterIntent = new Intent();
        unregisterIntent.setComponent(new ComponentName("com.norletor.smartsystemui", "com.norletor.smartsystemui.SmartSystemUIService"));
        unregisterIntent.putExtra("command_bar_persistent_uregister", true);
        unregisterIntent.putExtra("command_bar_package", getPackageName(context));
        context.startService(unregisterIntent);
    }

    /**
     * Overlay registrations are undone by an intent that needs contextHash; others send message
     * 101 over serviceMessenger directly, not through getServiceMessenger, so it goes out even
     * while on hold, and nothing is sent if no messenger has arrived.
     */
    public void unregister() {
        if (isOverlay) {
            if (!TextUtils.isEmpty(contextHash)) {
                Log.d(TAG, "Overlay unregister from " + getPackageName(appContext));
                appContext.startService(getUnregisterIntent(appContext));
            } else {
                Log.e(TAG, "Context hash is null, no overlay unregister");
            }
        } else {
            if (serviceMessenger != null) {
                Message message = Message.obtain();
                message.what = 101;
                try {
                    serviceMessenger.send(message);
                } catch (RemoteException e) {
                    Log.e(TAG, "failed to unregister");
                }
            }
        }
        // Runs unconditionally, including after a failed send, so handler listeners, the regular
        // messenger and its death link, the hold and overlay flags and contextHash are reset in
        // every case.
        messengerListener.onMessengerDetach();
    }

    // HELPERS

    public boolean isOverlay(){
        return isOverlay;
    }

    /**
     * Ids in ButtonValues.globalButtons use the persistent messenger, which ignores the hold state
     * and may be null; every other id uses getServiceMessenger.
     */
    public Messenger getMessengerForButton(String id){
        return ButtonValues.globalButtons.contains(id)?
                persistentServiceMessenger:
                getServiceMessenger();
    }

    public Messenger getServiceMessenger(){
        return isOnHold?null: serviceMessenger;
    }

    public String getPackageName(Context context){
        return context.getApplicationContext().getPackageName();
    }

    /**
     * Reports the value last received from the service in message 408, not the value requested
     * through setFingerInkingEnabled.
     */
    public boolean isFingerInkEnabled(){
        return managerHandler.isFingerInkEnabled();
    }

    /**
     * Only sends a request as message 409; the local flag changes only when the service answers,
     * and the request is dropped while no usable regular messenger exists.
     */
    public void setFingerInkingEnabled(boolean enabled){
        sendBooleanExtraMessage(409, "finger_ink_enabled", enabled);
    }

    // MESSENGERS AND DEATH RECIPIENT

    private IMessengerListener messengerListener = new IMessengerListener() {
        // Called for message 100: replaces any previous regular messenger, ends the hold, links
        // death and then has the owner push its state, so pushState receives the new non-held
        // messenger.
        @Override
        public void onMessengerReceived(Messenger messenger) {
            Log.d(TAG, "onMessengerReceived regular");
            serviceMessenger = messenger;
            isOnHold = false;
            registerForDeathRegular();
            stateSender.pushState(getServiceMessenger());
        }

        // Clears the handler's regular listeners first, then unlinks death before nulling
        // serviceMessenger, because unregisterForDeathRegular reads that field; clearing
        // contextHash also stops any pending death reconnect from re-registering.
        @Override
        public void onMessengerDetach() {
            Log.d(TAG, "onMessengerDetach regular");
            managerHandler.unregister();
            if (serviceMessenger != null) {
                unregisterForDeathRegular();
                serviceMessenger = null;
            } else {
                Log.w(TAG, "onMessengerDetach without attached messenger");
            }
            isOnHold = false;
            isOverlay = false;
            contextHash = null;
        }

        // Called for message 107; serviceMessenger is kept but hidden from getServiceMessenger
        // until the next messenger arrives or detach runs.
        @Override
        public void onHold() {
            Log.d(TAG, "onHold");
            isOnHold = true;
        }
    };

    /**
     * Called for message 120; it has no hold state, so onHold is empty and getMessengerForButton
     * returns this messenger whenever it is set.
     */
    private IMessengerListener persistentMessengerListener = new IMessengerListener() {
        @Override
        public void onMessengerReceived(Messenger messenger) {
            Log.d(TAG, "onMessengerReceived persistent");
            persistentServiceMessenger = messenger;
            registerForDeathPersistent();
            stateSender.pushGlobalButtonsState(persistentServiceMessenger);
        }

        // Unlinks death before clearing the field and does nothing if no persistent messenger was
        // ever received.
        @Override
        public void onMessengerDetach() {
            Log.d(TAG, "onMessengerDetach persistent");
            if (persistentServiceMessenger != null) {
                unregisterForDeathPersistent();
                persistentServiceMessenger = null;
            }
        }

        @Override
        public void onHold() {
        }
    };

    /**
     * Button events are forwarded unchanged, while a global-buttons unlock (message 351) does not
     * reach the caller's listener and instead re-pushes global button state.
     */
    private IPersistentCommonCommandBarListener getWrappedPersistentButtonsListener(final ICommonCommandBarListener commonCommandBarListener) {
        return new IPersistentCommonCommandBarListener() {
            @Override
            public void onButtonStateChanged(ButtonChangeEvent event) {
                commonCommandBarListener.onButtonStateChanged(event);
            }

            @Override
            public void onGlobalButtonsUnlock() {
                Log.d(TAG, "onGlobalButtonsUnlock");
                stateSender.pushGlobalButtonsState(persistentServiceMessenger);
            }
        };
    }

    /**
     * Schedules a re-registration 5000 ms later using the contextHash, overlay flag and
     * non-persistent pen listener present at that time; serviceMessenger itself keeps the dead
     * messenger until a new one arrives or detach runs.
     */
    IBinder.DeathRecipient regularDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.w(TAG, "Regular binder death, scheduled reconnect");
            Runnable reconnect = new Runnable() {
                @Override
                public void run() {
                    // A detach before the delay ends nulls contextHash, so this branch is skipped
                    // and no re-registration happens.
                    if (!TextUtils.isEmpty(contextHash)) {
                        Log.w(TAG, "Regular reconnect after death");
                        Intent registerIntent = getRegularRegisterIntent(appContext, managerHandler.hasPenListener());
                        appContext.startService(registerIntent);
                    } else {
                        Log.e(TAG, "Context hash is null, no regular reconnect after death");
                    }
                }
            };
            managerHandler.postDelayed(reconnect, DEATH_RECONNECT_TIMEOUT);
            // The dead binder is unlinked on the handler thread while it is still the current one,
            // so a later detach does not unlink it again through a stale link.
            managerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (serviceMessenger != null && !serviceMessenger.getBinder().isBinderAlive()) {
                        unregisterForDeathRegular();
                    }
                }
            });
        }
    };

    /**
     * Re-sends after 6000 ms one registration for each persistent kind the handler still holds;
     * kinds cleared by unregisterPersistentListeners fail their has-checks and are skipped.
     */
    IBinder.DeathRecipient persistentDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.w(TAG, "Persistent binder death, scheduled reconnect");
            Runnable reconnect = new Runnable() {
                @Override
                public void run() {
                    Log.w(TAG, "Persistent reconnect after death");
                    registerPersistentForButtons(appContext);
                    registerPersistentForPackage(appContext);
                    registerPersistentForPen(appContext);
                    registerPersistentForState(appContext);
                }
            };
            managerHandler.postDelayed(reconnect, DEATH_RECONNECT_TIMEOUT_PERSISTENT);
            // Unlinked on the handler thread, where the persistent messenger is set and cleared.
            managerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (persistentServiceMessenger != null && !persistentServiceMessenger.getBinder().isBinderAlive()) {
                        unregisterForDeathPersistent();
                    }
                }
            });
        }
    };

    /**
     * A failed link, such as with an already dead binder, is only logged, so that messenger gets
     * no death reconnect.
     */
    private void registerForDeathRegular(){
        IBinder binder = serviceMessenger.getBinder();
        if(binder != null){
            try {
                binder.linkToDeath(regularDeathRecipient, 0);
            } catch (RemoteException e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * Requires serviceMessenger to be non-null; every caller checks this first.
     */
    private void unregisterForDeathRegular(){
        IBinder binder = serviceMessenger.getBinder();
        if(binder != null){
            binder.unlinkToDeath(regularDeathRecipient, 0);
        }
    }

    private void registerForDeathPersistent(){
        IBinder binder = persistentServiceMessenger.getBinder();
        if(binder != null){
            try {
                binder.linkToDeath(persistentDeathRecipient, 0);
            } catch (RemoteException e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * Requires persistentServiceMessenger to be non-null; every caller checks this first.
     */
    private void unregisterForDeathPersistent(){
        IBinder binder = persistentServiceMessenger.getBinder();
        if(binder != null){
            binder.unlinkToDeath(persistentDeathRecipient, 0);
        }
    }

    // MESSAGES

    public void sendTouchEvent(MotionEvent event){
        // The MotionEvent is parcelled under touch_event and sent as message 403, so like any
        // sendDataMessage call it is dropped while on hold or without a regular messenger.
        Bundle data = new Bundle();
        data.putParcelable("touch_event", event);
        sendDataMessage(403, data);
    }

    /**
     * Stays local: lets the handler deliver a cached finger tool change to the pen listener, and
     * nothing is sent to the service.
     */
    public void onTouch(MotionEvent event){
        managerHandler.onTouch(event);
    }

    public void sendBooleanExtraMessage(int what, String key, boolean value){
        Bundle data = new Bundle();
        data.putBoolean(key, value);
        sendDataMessage(what, data);
    }

    /**
     * Failures are silent to the caller: without a usable messenger nothing is sent, and a
     * RemoteException is only printed.
     */
    public void sendDataMessage(int what, Bundle data){
        Message message = Message.obtain();
        message.what = what;
        message.setData(data);
        Messenger messenger = getServiceMessenger();
        if(messenger != null) {
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
