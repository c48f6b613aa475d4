/*
 * Receives the outcome of a region mapping request as one of four results.
 */
package com.norletor.smartregionapi;

public interface IRegionRequestListener {
    enum RegionResponse {
        SUCCESS,
        PENDING,
        FAILED,
        FAILED_SECURITY_EXCEPTION
    }

    void onMappingFetchResult(RegionResponse response);
}
