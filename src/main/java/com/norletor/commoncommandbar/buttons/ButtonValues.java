package com.norletor.commoncommandbar.buttons;

import java.util.Collections;
import java.util.List;

/**
 * Ids of the bar's global buttons: they belong to the bar rather than to the app in front, and
 * travel over the persistent channel.
 */
public final class ButtonValues {
    public static final List<String> globalButtons = Collections.singletonList("button_id_home");

    private ButtonValues() {
    }
}
