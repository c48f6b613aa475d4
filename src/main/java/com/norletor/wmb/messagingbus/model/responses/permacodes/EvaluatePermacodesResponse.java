/*
 * Holds two string-to-string maps, results and regions. Each getter returns the stored map itself,
 * so callers share that instance.
 */
package com.norletor.wmb.messagingbus.model.responses.permacodes;

import java.util.Map;

public class EvaluatePermacodesResponse {
    private Map<String, String> results;
    private Map<String, String> regions;

    public Map<String, String> getResults() {
        return results;
    }

    public Map<String, String> getRegions() {
        return regions;
    }
}
