/*
 * Checks a version against a reference version, and parses dotted strings with missing minor and
 * patch set to zero.
 */
@file:JvmName("VersionKt")

package com.norletor.commondynamiccontentshared.utils

/**
 * Patch is ignored, so 1.2.0 may replace 1.2.9, but 1.1.9 cannot replace 1.2.0.
 */
fun Version.isValidReplacementFor(withVersion: Version): Boolean {
    return this.major == withVersion.major && this.minor >= withVersion.minor
}

fun Version.isCompatibleButNewer(withVersion: Version): Boolean {
    return (this.major == withVersion.major && this.minor > withVersion.minor)
            || (this.major == withVersion.major && this.minor == withVersion.minor && this.patch > withVersion.patch)
}

/**
 * "3" parses as 3.0.0, and a non-numeric part throws.
 */
fun parseVersion(version: String): Version? {
    val versions = version.split(".")
    return versions.getOrNull(0)?.toInt()?.let { major ->
        Version(major, versions.getOrNull(1)?.toInt() ?: 0, versions.getOrNull(2)?.toInt() ?: 0)
    }
}
