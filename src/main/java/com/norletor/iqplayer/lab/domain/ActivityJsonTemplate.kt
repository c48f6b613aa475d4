/*
 * Template part of activity JSON; parsing needs both fields present.
 */
package com.norletor.iqplayer.lab.domain

data class ActivityJsonTemplate(
    val type: String?,
    val name: String?
)
