// Part of the board's settings provider library (com.norletor.settingsprovider), whose contracts
// package the project does not hold: the answers to the Settings app's "may I set this value"
// query.
package com.norletor.settingsprovider.contracts;

public final class ValidationContract {
    private ValidationContract() {
    }

    public enum ResponseType {
        /** The value may be set. */
        Allowed,
        /** The value may not be set. */
        Disallowed,
        /** The user must confirm first, with the title and message that the response carries. */
        Prompt;

        public int toInteger() {
            return ordinal();
        }
    }
}
