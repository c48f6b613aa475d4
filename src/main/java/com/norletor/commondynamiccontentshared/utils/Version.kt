/*
 * A parcelable version that is ordered by major, then minor, then patch, and printed as
 * major.minor.patch.
 */
package com.norletor.commondynamiccontentshared.utils

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import kotlin.comparisons.compareValuesBy

@Parcelize
data class Version(val major: Int, val minor: Int, val patch: Int): Parcelable, Comparable<Version> {
    /**
     * Later fields only break ties, so 1.10.0 sorts after 1.9.5.
     */
    override fun compareTo(other: Version): Int = compareValuesBy(this, other, Version::major, Version::minor, Version::patch)
    override fun toString(): String {
        return "$major.$minor.$patch"
    }
}
