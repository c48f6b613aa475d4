package com.norletor.smartid.features;

/**
 * One entry of the features body, filled by Gson by field name.
 */
public class IdFeature {
    public String name;
    public Boolean enabled;
}
