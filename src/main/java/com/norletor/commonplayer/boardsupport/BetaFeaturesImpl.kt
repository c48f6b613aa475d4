package com.norletor.commonplayer.boardsupport

import android.content.Context

/**
 * Implementation of the [BetaFeatures] interface.
 * @param context The application or activity context used for accessing resources and services.
 */
class BetaFeaturesImpl(private val context: Context) : BetaFeatures
