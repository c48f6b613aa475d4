/*
 * Receives the outcome of a region switch request as one of four results.
 */
package com.norletor.smartregionapi;

public interface IRegionSwitchListener {
    enum RegionSwitchResult {
        SUCCESS,
        PENDING,
        FAILED,
        FAILED_SECURITY_EXCEPTION
    }

    void onRegionSwitchResult(RegionSwitchResult result);
}
