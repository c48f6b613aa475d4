/*
 * Gets button events on the persistent channel and a notice that global buttons are unlocked.
 */
package com.norletor.commoncommandbar.ipc;

import com.norletor.commoncommandbar.buttons.ButtonChangeEvent;

public interface IPersistentCommonCommandBarListener {
    void onButtonStateChanged(ButtonChangeEvent event);

    void onGlobalButtonsUnlock();
}
