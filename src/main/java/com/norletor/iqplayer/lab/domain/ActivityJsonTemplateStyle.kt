/*
 * Style part of activity JSON; only its name is read.
 */
package com.norletor.iqplayer.lab.domain

data class ActivityJsonTemplateStyle(
    val name: String?
)
