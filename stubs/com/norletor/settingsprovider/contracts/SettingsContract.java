// Part of the board's settings provider library (com.norletor.settingsprovider), whose contracts
// package the project does not hold: what a settings field's flags mean to the Settings app.
package com.norletor.settingsprovider.contracts;

import java.util.Set;

public final class SettingsContract {
    private SettingsContract() {
    }

    public enum FieldFlag {
        Disabled(1),
        Invisible(1 << 1),
        RequiresValidation(1 << 2);

        private final int bit;

        FieldFlag(int bit) {
            this.bit = bit;
        }

        /** The flags as one bit set, as the "flags" column carries them. */
        public static int encode(Set<FieldFlag> flags) {
            int encoded = 0;
            for (FieldFlag flag : flags) {
                encoded |= flag.bit;
            }
            return encoded;
        }
    }
}
