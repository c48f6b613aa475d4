package com.norletor.bindings.whiteboard;

/** How strongly a hardware pen's pressure widens ink of the given pen type and thickness. */
public interface IHardwarePenContactIntensityScalarProvider {
    float getIntensityScalar(int penType, float thickness);
}
