// Stand-in for ML Kit's DigitalInkRecognitionModelIdentifier (com.google.mlkit, not served here):
// names a recognition model by its BCP 47 language tag; a tag that isn't well formed is an
// MlKitException, as in the real library.
package com.google.mlkit.vision.digitalink;

import com.google.mlkit.common.MlKitException;

import java.util.IllformedLocaleException;
import java.util.Locale;

public final class DigitalInkRecognitionModelIdentifier {
    public static final DigitalInkRecognitionModelIdentifier SHAPES = new DigitalInkRecognitionModelIdentifier("zxx-Zsym-x-shapes");
    public static final DigitalInkRecognitionModelIdentifier EMOJI = new DigitalInkRecognitionModelIdentifier("zxx-Zsye-x-emoji");

    private final String languageTag;

    private DigitalInkRecognitionModelIdentifier(String languageTag) {
        this.languageTag = languageTag;
    }

    public static DigitalInkRecognitionModelIdentifier fromLanguageTag(String languageTag) throws MlKitException {
        try {
            return new DigitalInkRecognitionModelIdentifier(new Locale.Builder().setLanguageTag(languageTag).build().toLanguageTag());
        } catch (IllformedLocaleException e) {
            throw new MlKitException("Invalid language tag: " + languageTag);
        }
    }

    public String getLanguageTag() {
        return languageTag;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DigitalInkRecognitionModelIdentifier
                && ((DigitalInkRecognitionModelIdentifier) other).languageTag.equals(languageTag);
    }

    @Override
    public int hashCode() {
        return languageTag.hashCode();
    }

    @Override
    public String toString() {
        return languageTag;
    }
}
