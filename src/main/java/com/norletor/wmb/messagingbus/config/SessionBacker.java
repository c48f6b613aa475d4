package com.norletor.wmb.messagingbus.config;

/**
 * The underlying technology a particular WMB session is backed by.
 */
public enum SessionBacker {
    /**
     * Constant names are what name() and valueOf() see, so renaming one changes those strings.
     */
    Firebase, DocumentService
}
