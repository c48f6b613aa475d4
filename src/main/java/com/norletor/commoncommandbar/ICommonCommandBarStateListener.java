package com.norletor.commoncommandbar;

/**
 * The older form of ICommonCommandBarStateChangeListener: the bar's visibility and width only.
 */
public interface ICommonCommandBarStateListener {
    void onCommonCommandBarStateChange(boolean visible, int width);
}
