// A stand-in for the board's platform library (com.norletor.commonframework), which can't be
// had here: the board's persistent configuration, read from the platform settings store.
package com.norletor.commonframework;

import android.content.Context;

import com.norletor.platformstandin.PlatformSettings;

public class SMARTPersistenceStorage {
    private SMARTPersistenceStorage() {
    }

    public static SMARTPersistenceStorage create(Context context) {
        return new SMARTPersistenceStorage();
    }

    public ModuleType getModuleType() {
        return ModuleType.valueOf(PlatformSettings.get("board.module", ModuleType.Education.name()));
    }
}
