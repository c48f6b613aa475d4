package com.norletor.commoncommandbar;

import com.norletor.commoncommandbar.buttons.ButtonChangeEvent;

/**
 * Receives the bar's button events (a click on one of the app's buttons, or on the bar outside
 * them).
 */
public interface ICommonCommandBarListener {
    void onButtonStateChanged(ButtonChangeEvent event);
}
