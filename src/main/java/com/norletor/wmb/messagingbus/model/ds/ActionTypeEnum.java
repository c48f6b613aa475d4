/*
 * Lists the action kinds; each constant keeps a string that fromAction matches against.
 */
package com.norletor.wmb.messagingbus.model.ds;

import java.util.Arrays;

public enum ActionTypeEnum {
    create("create"),
    update("update"),
    updateObject("updateObject"),
    delete("delete");

    private final String action;

    ActionTypeEnum(String action) {
        this.action = action;
    }

    /**
     * Constants are checked in declaration order without regard to case, so "UPDATEOBJECT" yields
     * updateObject. A null or unknown string throws IllegalArgumentException.
     */
    public static ActionTypeEnum fromAction(String action) {
        return Arrays.stream(values())
                .filter(enumValue -> enumValue.action.equalsIgnoreCase(action))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No enum constant with action: " + action));
    }
}
