// A stand-in for the board's platform library (com.norletor.commonframework), which can't be
// had here: settings kept in the board's persistent storage.
package com.norletor.commonframework;

import android.content.Context;

public class SMARTPersistenceSettings {
    private final SMARTPersistenceStorage storage;

    public SMARTPersistenceSettings(Context context, SMARTPersistenceStorage storage) {
        this.storage = storage;
    }
}
