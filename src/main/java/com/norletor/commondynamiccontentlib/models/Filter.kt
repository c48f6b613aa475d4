/*
 * A search filter: a string resource plus an optional catalogue id.
 */
package com.norletor.commondynamiccontentlib.models

data class Filter(
    val resId: Int,
    val csId: Int? = null
)
