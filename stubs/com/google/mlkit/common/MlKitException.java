// Stand-in for ML Kit's MlKitException (com.google.mlkit, not served here).
package com.google.mlkit.common;

public class MlKitException extends Exception {
    public MlKitException(String message) {
        super(message);
    }
}
