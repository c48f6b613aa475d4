// Stand-in for ML Kit's DigitalInkRecognitionModel (com.google.mlkit, not served here): the model
// of one language, known by its identifier.
package com.google.mlkit.vision.digitalink;

import com.google.mlkit.common.model.RemoteModel;

public class DigitalInkRecognitionModel extends RemoteModel {
    private final DigitalInkRecognitionModelIdentifier modelIdentifier;

    private DigitalInkRecognitionModel(DigitalInkRecognitionModelIdentifier modelIdentifier) {
        this.modelIdentifier = modelIdentifier;
    }

    public static Builder builder(DigitalInkRecognitionModelIdentifier modelIdentifier) {
        return new Builder(modelIdentifier);
    }

    public DigitalInkRecognitionModelIdentifier getModelIdentifier() {
        return modelIdentifier;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DigitalInkRecognitionModel
                && ((DigitalInkRecognitionModel) other).modelIdentifier.equals(modelIdentifier);
    }

    @Override
    public int hashCode() {
        return modelIdentifier.hashCode();
    }

    public static class Builder {
        private final DigitalInkRecognitionModelIdentifier modelIdentifier;

        private Builder(DigitalInkRecognitionModelIdentifier modelIdentifier) {
            this.modelIdentifier = modelIdentifier;
        }

        public DigitalInkRecognitionModel build() {
            return new DigitalInkRecognitionModel(modelIdentifier);
        }
    }
}
