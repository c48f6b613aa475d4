package com.norletor.commondynamiccontentshared.models.contentServices

/**
 * The major, minor and patch version of a widget template
 */
data class WidgetTemplateVersion(val majorVersion: Int, val minorVersion: Int, val patchVersion: Int) {
    
    companion object {
        /**
         * Method to parse a string displaying widget template version (needs at least 3 numeric parts)
         * @param version String displaying the widget template version -- e.g. 2.3.7
         * @return [WidgetTemplateVersion] - will be null if the string could not be parsed
         */
        fun parseVersion(version: String): WidgetTemplateVersion? {
            // Non-numeric parts are dropped, not rejected, so "2.x.3.4" parses as 2.3.4, and
            // numeric parts beyond the third are ignored.
            val versions =
                version.split(".")
                    .mapNotNull { it.toIntOrNull() }
            if (versions.size < 3) {
                return null
            } else {
                return WidgetTemplateVersion(versions[0], versions[1], versions[2])
            }
        }
    }
}
