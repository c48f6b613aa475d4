package com.norletor.iq.toolexplorer.providers;

//
// Outlined from: StampGraphicsProviderFacade.java
//
public final class StampGraphicsProviderFacade$$ExternalSyntheticApiModelOutline0 {
}
