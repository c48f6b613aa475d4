// A plain stand-in for the board's command bar (the system UI service that draws the bar beside
// the screen), which can't be had here. It answers the command bar client library's register
// intents, keeps the buttons that each app registers with their state and badge (text), and lets a
// caller such as the start command press one: pressButton sends the app the same button event
// (message 302) that the real bar sends on a click, and choosePen the pen tray's messages (finger
// ink on or off, a tool's change or reset). It draws nothing.
package com.norletor.smartsystemui;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.PreferredToolColorIndex;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;
import com.norletor.commoncommandbar.buttons.ButtonChangeEvent;
import com.norletor.commoncommandbar.buttons.ButtonInfo;
import com.norletor.commoncommandbar.buttons.enums.ButtonState;
import com.norletor.commoncommandbar.ipc.ToolEvent;
import com.norletor.commoncommandbar.persistence.CommonCommandBarState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

public class SmartSystemUIService extends Service {
    private static final String TAG = "SmartSystemUIStandIn";
    private static final int BUTTON_SIZE = 80;

    /** One bar per board, so its state is shared by every start of the service. */
    private static final List<Channel> channels = new ArrayList<>();
    private static boolean fingerInkEnabled;
    /** The app process the bar serves: a new one (each test's application) finds the bar empty. */
    private static Object process;

    private static void forgetEndedProcess() {
        if (process != RuntimeEnvironment.getApplication()) {
            process = RuntimeEnvironment.getApplication();
            channels.clear();
            fingerInkEnabled = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleStart(intent);
        }
        return START_NOT_STICKY;
    }

    private static synchronized void handleStart(Intent intent) {
        forgetEndedProcess();
        String packageName = intent.getStringExtra("command_bar_package");
        if (intent.getBooleanExtra("command_bar_persistent_uregister", false)) {
            removeChannels(packageName, null, true);
            return;
        }
        if (intent.getBooleanExtra("command_bar_unregister", false)) {
            removeChannels(packageName, intent.getStringExtra("command_bar_context_hash"), false);
            return;
        }
        Messenger client = intent.getParcelableExtra("command_bar_messenger");
        if (client == null) {
            return;
        }
        boolean persistent = intent.getBooleanExtra("command_bar_persistent_state_listener", false)
                || intent.getBooleanExtra("command_bar_persistent_pen_listener", false)
                || intent.getBooleanExtra("command_bar_persistent_buttons_listener", false)
                || intent.getBooleanExtra("command_bar_persistent_package_listener", false);
        Channel channel = new Channel(packageName, intent.getStringExtra("command_bar_context_hash"), persistent, client);
        if (!persistent) {
            // The app in front replaces its earlier regular registration.
            removeChannels(packageName, null, false);
        }
        channels.add(channel);
        Message reply = Message.obtain();
        reply.what = persistent ? 120 : 100;
        reply.replyTo = new Messenger(channel);
        channel.sendToClient(reply);
        if (persistent || intent.getBooleanExtra("command_bar_has_pen_listener", false)) {
            channel.sendToClient(fingerInkMessage());
        }
    }

    private static void removeChannels(String packageName, String contextHash, boolean persistent) {
        Iterator<Channel> iterator = channels.iterator();
        while (iterator.hasNext()) {
            Channel channel = iterator.next();
            if (channel.persistent == persistent && channel.packageName != null && channel.packageName.equals(packageName)
                    && (contextHash == null || contextHash.equals(channel.contextHash))) {
                iterator.remove();
            }
        }
    }

    /**
     * Presses a button of the app in front, as a click on the bar would: the app gets a button
     * event with the button's id, state and place (the bar stacks its shown buttons from the top). "button_id_none" is a click on the bar outside
     * the buttons; "button_id_back" is the bar's own back button, always there. Returns false if
     * the app in front has no such button showing and enabled.
     */
    public static synchronized boolean pressButton(String buttonId) {
        forgetEndedProcess();
        Channel channel = frontChannel();
        if (channel == null) {
            return false;
        }
        int slot = 0;
        ButtonInfo pressed = null;
        for (ButtonInfo info : channel.buttons.values()) {
            if (info.getButtonId().equals(buttonId)) {
                pressed = info;
                break;
            }
            if (!Boolean.FALSE.equals(info.getVisible())) {
                slot++;
            }
        }
        if (!"button_id_none".equals(buttonId) && !"button_id_back".equals(buttonId)
                && (pressed == null || Boolean.FALSE.equals(pressed.getVisible()) || Boolean.FALSE.equals(pressed.getEnabled()))) {
            Log.w(TAG, "no button to press: " + buttonId);
            return false;
        }
        ButtonState state = pressed == null || pressed.getState() == null ? ButtonState.BUTTON_STATE_NORMAL : pressed.getState();
        ButtonChangeEvent event = new ButtonChangeEvent.ButtonChangeEventBuilder(buttonId)
                .withState(state)
                .withPosition(0, slot * BUTTON_SIZE, BUTTON_SIZE, (slot + 1) * BUTTON_SIZE)
                .build();
        channel.sendToClient(event.createButtonChangeEventMessage());
        return true;
    }

    /**
     * The pen tray's choice for the finger, as the bar reports it to the app in front: with a colour,
     * finger ink goes on and the finger tool changes to a pen of that colour and thickness; with none,
     * the finger tool is reset and finger ink goes off, so that a finger pans and selects again.
     * Returns false if no app is in front.
     */
    public static synchronized boolean choosePen(Integer color, float thickness) {
        Channel channel = frontChannel();
        if (channel == null) {
            return false;
        }
        ToolID finger = new ToolID(ToolType.Finger, PreferredToolColorIndex.Unknown);
        Message message = Message.obtain();
        Bundle data = new Bundle();
        if (color != null) {
            fingerInkEnabled = true;
            channel.sendToClient(fingerInkMessage());
            message.what = 406;
            data.putParcelable("tool_event", new ToolEvent(finger, new PenProperties(PenProperties.REGULAR_PEN, color, thickness)));
        } else {
            message.what = 407;
            data.putParcelable("tool_id", finger);
        }
        message.setData(data);
        channel.sendToClient(message);
        if (color == null) {
            fingerInkEnabled = false;
            channel.sendToClient(fingerInkMessage());
        }
        return true;
    }

    /**
     * The buttons of the app in front, in the order it added them, as the bar would show them.
     */
    public static synchronized List<ButtonInfo> getButtons() {
        forgetEndedProcess();
        Channel channel = frontChannel();
        return channel == null ? new ArrayList<ButtonInfo>() : new ArrayList<>(channel.buttons.values());
    }

    private static Channel frontChannel() {
        for (int i = channels.size() - 1; i >= 0; i--) {
            if (!channels.get(i).persistent) {
                return channels.get(i);
            }
        }
        return null;
    }

    private static Message fingerInkMessage() {
        Message message = Message.obtain();
        message.what = 408;
        Bundle data = new Bundle();
        data.putBoolean("finger_ink_enabled", fingerInkEnabled);
        message.setData(data);
        return message;
    }

    /** One app's registration: the messenger the bar answers on, and the app's buttons. */
    private static class Channel extends Handler {
        final String packageName;
        final String contextHash;
        final boolean persistent;
        final Messenger client;
        final Map<String, ButtonInfo> buttons = new LinkedHashMap<>();

        Channel(String packageName, String contextHash, boolean persistent, Messenger client) {
            super(Looper.getMainLooper());
            this.packageName = packageName;
            this.contextHash = contextHash;
            this.persistent = persistent;
            this.client = client;
        }

        @Override
        public void handleMessage(Message message) {
            synchronized (SmartSystemUIService.class) {
                switch (message.what) {
                    case 101:
                        channels.remove(this);
                        break;
                    case CommonCommandBarState.MSG_BUTTON:
                        ButtonInfo update = ButtonInfo.parseButtonMessage(message, CommonCommandBarState.MSG_BUTTON);
                        ButtonInfo current = update == null ? null : buttons.get(update.getButtonId());
                        if (current == null && update != null) {
                            buttons.put(update.getButtonId(), update);
                        } else if (current != null) {
                            current.merge(update);
                        }
                        break;
                    case 409:
                        fingerInkEnabled = message.getData().getBoolean("finger_ink_enabled");
                        sendToClient(fingerInkMessage());
                        break;
                    default:
                        Log.d(TAG, packageName + ": message " + message.what + " " + message.getData());
                        break;
                }
            }
        }

        void sendToClient(Message message) {
            if (message == null) {
                return;
            }
            try {
                client.send(message);
            } catch (RemoteException e) {
                Log.e(TAG, "client gone: " + e);
                channels.remove(this);
            }
        }
    }
}
