package com.norletor.smartid.client;

import android.content.Context;

/**
 * Who uses the board: a guest when no one is signed in through the board's sign-in service.
 */
public final class SmartIdUserClient {
    private SmartIdUserClient() {
    }

    public static boolean IsGuestUser(Context context) {
        return !SmartIdDynamicClient.isBoardServiceAvailable(context);
    }
}
