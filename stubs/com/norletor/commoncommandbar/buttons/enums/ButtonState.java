// Part of the command bar client library (com.norletor.commoncommandbar), whose buttons.enums
// package the project does not hold: the state of a bar button.
package com.norletor.commoncommandbar.buttons.enums;

public enum ButtonState {
    BUTTON_STATE_NORMAL,
    BUTTON_STATE_TOGGLED
}
