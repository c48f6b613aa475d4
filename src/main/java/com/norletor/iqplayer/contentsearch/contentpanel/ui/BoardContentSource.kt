/*
 * Pairs a content source kind with the string and icon resources shown for it.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class BoardContentSource (
    val contentSource: ContentSource,
    @StringRes val stringRes: Int,
    @DrawableRes val sourceIconRes: Int
        )
