// Part of the command bar client library (com.norletor.commoncommandbar), whose buttons.enums
// package the project does not hold: whether an app's buttons are hidden or disabled as a whole.
package com.norletor.commoncommandbar.buttons.enums;

public enum ButtonsLockState {
    BUTTONS_LOCK_NONE,
    BUTTONS_LOCK_HIDDEN,
    BUTTONS_LOCK_DISABLED
}
