// Part of the board's feature-flag service interface (com.norletor.iq.featureflags.i, the AIDL
// side of a board system service), which can't be had here: a feature as the service sends it.
package com.norletor.iq.featureflags.i;

public class FeatureInfo {
    public String name;
    public boolean enabled;
    public boolean needRestart;
}
