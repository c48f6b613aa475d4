/*
 * The widget reference the page receives as JSON, with helpers that read its leading version
 * numbers.
 */
package com.norletor.commondynamiccontentlib.models

data class WidgetConfiguration(
    val id: String, // WidgetId
    val type: String, // Widget Name
    val version: String,
    val store: Any? = null
) {
    /**
     * For "1.2.3" this returns 1; a part that is not a number makes toInt throw
     * NumberFormatException.
     */
    @Throws(Exception::class)
    fun getMajorWidgetVersion(): Int {
        val versionParts = version.split(".")
        if (versionParts.isEmpty()) {
            throw Exception("Invalid version format")
        }

        return versionParts.first().toInt()
    }

    @Throws(Exception::class)
    fun getMinorWidgetVersion(): Int {
        val versionParts = version.split(".")
        // For "1.2.3" this returns 2, while "1" throws.
        if (versionParts.size > 1) {
            return versionParts[1].toInt()
        }

        throw Exception("Invalid version format")
    }
}
