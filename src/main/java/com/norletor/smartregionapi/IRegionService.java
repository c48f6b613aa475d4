package com.norletor.smartregionapi;

import java.util.Map;

/**
 * The board's region: its code, the web service subdomain and the URL of each cloud service.
 */
public interface IRegionService {
    String getURL(String cloudServiceName);

    String getRegion();

    Map<String, String> getRegionNames();

    String getSubdomain();
}
