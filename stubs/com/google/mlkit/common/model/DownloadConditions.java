// Stand-in for ML Kit's DownloadConditions (com.google.mlkit, not served here): the conditions of
// a model download; the stand-in model manager downloads nothing, so none are kept.
package com.google.mlkit.common.model;

public class DownloadConditions {
    private DownloadConditions() {
    }

    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
