// Stand-in for ML Kit's DigitalInkRecognizer (com.google.mlkit, not served here). Handwriting
// recognition is an engine that can't be had here: recognize() answers with no candidates, unless
// a test has set the candidates that the recognizers of a model's language give.
package com.google.mlkit.vision.digitalink;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DigitalInkRecognizer implements Closeable {
    private static final Map<String, List<String>> CANDIDATES_FOR_TESTS = new HashMap<>();

    private final DigitalInkRecognitionModel model;

    DigitalInkRecognizer(DigitalInkRecognitionModel model) {
        this.model = model;
    }

    /** For tests only: the texts that recognizers of this language tag answer with, best first. */
    public static void setCandidatesForTest(String languageTag, List<String> texts) {
        synchronized (CANDIDATES_FOR_TESTS) {
            CANDIDATES_FOR_TESTS.put(languageTag, new ArrayList<>(texts));
        }
    }

    public Task<RecognitionResult> recognize(Ink ink) {
        List<String> texts;
        synchronized (CANDIDATES_FOR_TESTS) {
            texts = CANDIDATES_FOR_TESTS.getOrDefault(model.getModelIdentifier().getLanguageTag(), Collections.emptyList());
        }
        List<RecognitionCandidate> candidates = new ArrayList<>();
        for (String text : texts) {
            candidates.add(new RecognitionCandidate(text));
        }
        return Tasks.forResult(new RecognitionResult(candidates));
    }

    @Override
    public void close() {
    }
}
