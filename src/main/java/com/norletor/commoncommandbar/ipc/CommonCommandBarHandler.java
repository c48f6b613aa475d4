package com.norletor.commoncommandbar.ipc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Base of the handler that receives the bar service's replies on the main thread. It holds the
 * regular channel's messenger listener; message codes that no subclass handles are logged.
 */
public class CommonCommandBarHandler extends Handler {
    private static final String TAG = "CCBHandler";

    protected IMessengerListener messengerListener;

    public CommonCommandBarHandler() {
        super(Looper.getMainLooper());
    }

    public void register(IMessengerListener messengerListener) {
        this.messengerListener = messengerListener;
    }

    public void unregister() {
        messengerListener = null;
    }

    @Override
    public void handleMessage(Message message) {
        Log.w(TAG, "unhandled message " + message.what);
    }
}
