package com.norletor.commoncommandbar.ipc;

import android.os.Messenger;

/**
 * Told when the bar service hands over its messenger for a channel, holds the channel, or the
 * channel is dropped.
 */
public interface IMessengerListener {
    void onMessengerReceived(Messenger messenger);

    void onMessengerDetach();

    void onHold();
}
