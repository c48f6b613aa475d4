// Stand-in for ML Kit's DigitalInkRecognition (com.google.mlkit, not served here).
package com.google.mlkit.vision.digitalink;

public final class DigitalInkRecognition {
    private DigitalInkRecognition() {
    }

    public static DigitalInkRecognizer getClient(DigitalInkRecognizerOptions options) {
        return new DigitalInkRecognizer(options.model);
    }
}
