package com.norletor.iq.featureflags;

/**
 * A board feature flag: its name, whether it is on, and whether changing it needs a restart.
 */
public class FeatureInfo {
    public final String name;
    public final boolean enabled;
    public final boolean needRestart;

    public FeatureInfo(String name, boolean enabled, boolean needRestart) {
        this.name = name;
        this.enabled = enabled;
        this.needRestart = needRestart;
    }
}
