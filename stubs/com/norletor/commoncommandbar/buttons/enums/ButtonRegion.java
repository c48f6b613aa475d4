// Part of the command bar client library (com.norletor.commoncommandbar), whose buttons.enums
// package the project does not hold: where on the bar a button sits.
package com.norletor.commoncommandbar.buttons.enums;

public enum ButtonRegion {
    BUTTON_REGION_TOP,
    BUTTON_REGION_MIDDLE,
    BUTTON_REGION_BOTTOM
}
