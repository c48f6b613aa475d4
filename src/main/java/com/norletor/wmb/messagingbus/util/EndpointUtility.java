/*
 * Rewrites a domain, replacing each "wmb-eu." with "wmb-eu1.", else unchanged.
 */
package com.norletor.wmb.messagingbus.util;

public class EndpointUtility {

    public static String getMRSInstanceURL (String wmbDomain){
       return wmbDomain.replace("wmb-eu.", "wmb-eu1.");
    }
}
