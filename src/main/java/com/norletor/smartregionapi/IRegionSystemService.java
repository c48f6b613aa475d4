package com.norletor.smartregionapi;

/**
 * The region calls open to system apps: choosing and switching the board's region.
 */
public interface IRegionSystemService extends IRegionService {
    void setRequestListener(IRegionRequestListener listener);

    void setSwitchListener(IRegionSwitchListener listener);

    String getRegionByCountry(String country);

    @Deprecated
    boolean changeRegion(String regionID);

    boolean setupRegion(String regionID);

    boolean applyRegionMapping();

    boolean applyRegion();

    IRegionRequestListener.RegionResponse requestRegionMapping();

    IRegionSwitchListener.RegionSwitchResult switchRegion(String regionID, boolean explicitUserAction);
}
