/*
 * Each constant's name is the placeholder text in the LPP document template.
 */
package com.norletor.iqplayer.labconversion.adapter

internal enum class Template {
    PAGE_ID,
    PAGE_CONTENT,
    RESOURCE_MAP
}
