/*
 * Activity JSON decoding target; collaboration stays untyped, accepting booleans or strings.
 */
package com.norletor.iqplayer.lab.domain

data class ActivityJson(
    val template: ActivityJsonTemplate?,
    val style: ActivityJsonTemplateStyle?,
    val collaboration: Any?
)
