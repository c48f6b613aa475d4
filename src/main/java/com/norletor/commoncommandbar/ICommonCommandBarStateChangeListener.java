/*
 * Receives the bar's visibility and width in one StateChangeEvent.
 */
package com.norletor.commoncommandbar;

import com.norletor.commoncommandbar.ipc.StateChangeEvent;

public interface ICommonCommandBarStateChangeListener {
    void onCommonCommandBarStateChange(StateChangeEvent state);
}
