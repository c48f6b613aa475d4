package com.norletor.bindings.magicmarker.internal.hwrservice.pojo

import kotlinx.serialization.Serializable

/**
 * Serializable platform list with min/max version strings, each parsed at construction, falling
 * back to Version(0, 0) on null.
 */
@Serializable
internal data class Compatibility(
	val platforms: List<String>,
	val min: String,
	val max: String
) {
	val minVersion: Version = min.parseVersion() ?: Version(0, 0)
	val maxVersion: Version = max.parseVersion() ?: Version(0, 0)
}
