package com.norletor.smartregionapi;

public interface IRegionStatusListener {
    /** The region service has a region and can answer. */
    void onServiceReady();
}
