/*
 * Handles messages arriving on the client Messenger and routes them by their what code to
 * whichever regular or persistent listener is set up, passing unknown codes to the superclass.
 * ClientIPC configures it through register, unregister and the setup methods, and feeds touches in
 * through onTouch. Button events are split between a persistent and a regular listener using
 * ButtonValues.globalButtons, and tool events go to one pen listener owned by either the regular
 * or the persistent registration. While finger inking is off, a finger tool change is held back
 * and delivered on a later pen-type touch.
 */
package com.norletor.commoncommandbar.ipc;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.MotionEvent;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.PointerProperties;
import com.norletor.boardtoolid.PreferredToolColorIndex;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;
import com.norletor.commoncommandbar.ICommonCommandBarListener;
import com.norletor.commoncommandbar.ICommonCommandBarPackageListener;
import com.norletor.commoncommandbar.ICommonCommandBarStateChangeListener;
import com.norletor.commoncommandbar.IPenPickerListener;
import com.norletor.commoncommandbar.buttons.ButtonChangeEvent;
import com.norletor.commoncommandbar.buttons.ButtonValues;

import java.util.Map;

public class CommonCommandBarManagerHandler extends CommonCommandBarHandler {
    private static final String TAG = "CCBMngHandler";
    /**
     * Static scratch that getToolID refills on each call; toolPointerProperties is built around
     * this same instance and reads the refilled values.
     */
    private static MotionEvent.PointerProperties pointerProperties = new MotionEvent.PointerProperties();
    private static PointerProperties toolPointerProperties = new PointerProperties(pointerProperties);

    protected ICommonCommandBarListener commonCommandBarListener;
    private IPenPickerListener penPickerListener;
    /**
     * True when penPickerListener belongs to the persistent registration; regular register and
     * unregister then leave penPickerListener and fingerInkCache untouched.
     */
    private boolean penPickerPersistListener;
    private ICommonCommandBarPackageListener persistentPackageListener;
    private ICommonCommandBarStateChangeListener persistentStateListener;
    private IPersistentCommonCommandBarListener persistentButtonsListener;
    private IMessengerListener persistentMsngrListener;
    /**
     * Last finger tool change received while finger inking was off; delivered once by onTouch, or
     * dropped by a finger tool reset or by a non-persistent unregister.
     */
    private PenProperties fingerInkCache;
    /**
     * Starts false and is updated only by message 408 while a pen listener exists.
     */
    private boolean fingerInkEnabled;

    public void setupPenPersistentListener(IPenPickerListener listener) {
        penPickerPersistListener = listener != null;
        penPickerListener = listener;
    }

    public void setupStatePersistentListener(ICommonCommandBarStateChangeListener listener) {
        persistentStateListener = listener;
    }

    public void setupButtonsPersistentListener(IPersistentCommonCommandBarListener listener, IMessengerListener msngrListener) {
        persistentButtonsListener = listener;
        persistentMsngrListener = msngrListener;
    }

    public void setupPackagePersistentListener(ICommonCommandBarPackageListener listener) {
        persistentPackageListener = listener;
    }

    /**
     * True only for a pen listener from a regular registration; ClientIPC uses it to rebuild the
     * has-pen extra on reconnect after binder death.
     */
    public boolean hasPenListener() {
        return !penPickerPersistListener && penPickerListener != null;
    }

    public boolean hasPenPersistentListener() {
        return penPickerPersistListener && penPickerListener != null;
    }

    public boolean hasStatePersistentListener() {
        return persistentStateListener != null;
    }

    public boolean hasButtonsPersistentListener() {
        return persistentButtonsListener != null;
    }

    public boolean hasPackagePersistentListener() {
        return persistentPackageListener != null;
    }

    public boolean isFingerInkEnabled(){
        return fingerInkEnabled;
    }

    /**
     * A null button listener keeps the current one, so persistent registrations passing null do
     * not clear it; the pen listener is replaced, even by null, unless a persistent pen listener
     * holds it.
     */
    public void register(ICommonCommandBarListener commonCommandBarListener, IPenPickerListener penPickerListener,
                         IMessengerListener messengerListener) {
        super.register(messengerListener);
        if (commonCommandBarListener != null) {
            this.commonCommandBarListener = commonCommandBarListener;
        }
        if(!hasPenPersistentListener()) {
            this.penPickerListener = penPickerListener;
        }
    }

    /**
     * Always clears the regular button listener and never touches the persistent listeners; the
     * superclass unregister runs last.
     */
    @Override
    public void unregister() {
        this.commonCommandBarListener = null;
        if(!hasPenPersistentListener()) {
            this.penPickerListener = null;
            this.fingerInkCache = null;
        }
        super.unregister();
    }

    @Override
    public void handleMessage(Message message) {
        Bundle data = message.getData();
        switch (message.what) {
            // Hold (107) and messenger delivery (100) go to the regular messenger listener, while
            // 120 goes to persistentMsngrListener, which is set only together with the buttons
            // persistent listener.
            case 107:
                if (messengerListener != null) {
                    messengerListener.onHold();
                }
                break;
            case 100:
                if (message.replyTo != null && messengerListener != null) {
                    messengerListener.onMessengerReceived(message.replyTo);
                }
                break;
            case 120:
                if (message.replyTo != null && persistentMsngrListener != null) {
                    persistentMsngrListener.onMessengerReceived(message.replyTo);
                }
                break;
            case 204:
                StateChangeEvent stateChangeEvent = StateChangeEvent.parseButtonChangeMessage(message);
                if (persistentStateListener != null && stateChangeEvent != null) {
                    Log.d(TAG, "persistent state change " + stateChangeEvent);
                    persistentStateListener.onCommonCommandBarStateChange(stateChangeEvent);
                }
                break;
            case 302:
                ButtonChangeEvent event = ButtonChangeEvent.parseButtonChangeMessage(message);
                if (event == null) {
                    break;
                }
                // button_id_none goes to both listeners, a global id only to the persistent one,
                // and any other id only to the regular one; for example, a global id with no
                // persistent listener set reaches no listener at all.
                boolean isGlobalButton = ButtonValues.globalButtons.contains(event.getButtonId());
                boolean isNoButton = "button_id_none".equals(event.getButtonId());

                if ((isGlobalButton || isNoButton) && persistentButtonsListener != null) {
                    Log.d(TAG, "persistent button event " + event.getButtonId());
                    persistentButtonsListener.onButtonStateChanged(event);
                }
                if ((!isGlobalButton || isNoButton) && commonCommandBarListener != null) {
                    Log.d(TAG, "regular button event " + event.getButtonId());
                    commonCommandBarListener.onButtonStateChanged(event);
                }
                break;
            case 351:
                if (persistentButtonsListener != null) {
                    Log.d(TAG, "global buttons unlock event");
                    persistentButtonsListener.onGlobalButtonsUnlock();
                }
                break;
            case 405:
                if (penPickerListener != null && data != null) {
                    // Delivers the full tool map together with the default thickness from the same
                    // Bundle.
                    Map<ToolID, PenProperties> tools = ToolMapHelper.getToolsMap(data);
                    int thickness = data.getInt("pen_default_thickness");
                    Log.d(TAG, "tools received " + tools);
                    penPickerListener.onToolsInit(tools, thickness);
                }
                break;
            case 407:
                if (penPickerListener != null && data != null) {
                    // The class loader is set before reading the Parcelable so the Bundle can
                    // resolve ToolID; a read failure is logged and the message ignored.
                    data.setClassLoader(ToolID.class.getClassLoader());
                    ToolID reset = null;
                    try {
                        reset = data.getParcelable("tool_id");
                    } catch (Exception e){
                        Log.e(TAG, e.toString());
                    }
                    if(reset == null){
                        break;
                    }
                    Log.d(TAG, "tool reset " + reset);
                    // A finger reset reaches the listener only while finger inking is on, and
                    // otherwise discards any cached finger change; tools that are neither finger
                    // nor pen are ignored.
                    if (isToolFinger(reset)) {
                        if(fingerInkEnabled){
                            penPickerListener.onToolReset(reset);
                        } else{
                            fingerInkCache = null;
                        }
                    } else if (isToolSupported(reset)) {
                        penPickerListener.onToolReset(reset);
                    }
                }
                break;
            case 406:
                if (penPickerListener != null && data != null) {
                    data.setClassLoader(ToolEvent.class.getClassLoader());
                    ToolEvent changed = null;
                    try {
                        changed = data.getParcelable("tool_event");
                    } catch (Exception e){
                        Log.e(TAG, e.toString());
                    }
                    if(changed == null){
                        break;
                    }
                    Log.d(TAG, "tool change " + changed);
                    // With finger inking off, a finger change is cached rather than delivered,
                    // replacing any earlier cached change, and onTouch delivers it later.
                    if (isToolFinger(changed.getToolID())) {
                        if(fingerInkEnabled){
                            penPickerListener.onToolChanged(changed.getToolID(), changed.getPenProperties());
                        } else{
                            fingerInkCache = changed.getPenProperties();
                        }
                    } else if (isToolSupported(changed.getToolID())) {
                        penPickerListener.onToolChanged(changed.getToolID(), changed.getPenProperties());
                    }
                }
                break;
            case 408:
                if (penPickerListener != null && data != null) {
                    fingerInkEnabled = data.getBoolean("finger_ink_enabled");
                    Log.d(TAG, "finger tool enabled " + fingerInkEnabled);
                }
                break;
            case 205:
                if (persistentPackageListener != null && data != null) {
                    persistentPackageListener.onActivePackageChanged(data.getString("command_bar_package"));
                }
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }

    /**
     * Delivers the cache at most once, only while finger inking is off and only when the event's
     * first pointer is a pen type; the change is then reported under that pen's ToolID, not the
     * finger's, and any other touch leaves the cache in place.
     */
    public void onTouch(MotionEvent event){
        if(!fingerInkEnabled && fingerInkCache != null) {
            if(penPickerListener != null) {
                ToolID toolID = getToolID(event);
                if (isToolSupported(toolID)) {
                    penPickerListener.onToolChanged(toolID, fingerInkCache);
                    fingerInkCache = null;
                }
            }
        }
    }

    private boolean isToolFinger(ToolID id) {
        return id.getToolType().equals(ToolType.Finger);
    }

    private boolean isToolSupported(ToolID id) {
        return id.getToolType().equals(ToolType.Pen);
    }

    /**
     * Only pointer index 0 is read, so an event with several pointers is classified by its first
     * pointer.
     */
    public static ToolID getToolID(MotionEvent event) {
        event.getPointerProperties(0, pointerProperties);
        ToolType toolType = toolPointerProperties.getExtendedToolType();
        PreferredToolColorIndex colorIndex = toolPointerProperties.getPreferredToolColorIndex();
        return new ToolID(toolType, colorIndex);
    }

}
