package com.norletor.bindings.magicmarker.internal.hwrservice.pojo

import kotlinx.serialization.Serializable

/** One version's entry in the online resources manifest: where its files are and what it runs on. */
@Serializable
internal data class LocaleManifest(
    val url: String,
    val compatibility: Compatibility
)

/** The online resources of one version, at its URL. */
internal data class OnlineLocaleInfo(val version: String, val url: String)

/** A major.minor version; versions compare by major, then minor. */
@Serializable
data class Version(val major: Int, val minor: Int) : Comparable<Version> {
    override fun compareTo(other: Version) = compareValuesBy(this, other, Version::major, Version::minor)
    override fun toString() = "$major.$minor"
}

/** "3.1" or "3.1.2" (the rest is ignored) as a Version; null when it does not start with two numbers. */
fun String.parseVersion(): Version? {
    val parts = split('.')
    if (parts.size < 2) return null
    return Version(parts[0].toIntOrNull() ?: return null, parts[1].toIntOrNull() ?: return null)
}

@JvmName("parseVersionOf")
fun parseVersion(version: String): Version? = version.parseVersion()
