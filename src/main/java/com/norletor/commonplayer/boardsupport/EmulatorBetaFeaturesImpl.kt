package com.norletor.commonplayer.boardsupport

/**
 * Implementation of the [BetaFeatures] interface for emulated platforms.
 * This class provides specific functionality for emulators which may differ from standard devices.
 */
class EmulatorBetaFeaturesImpl : BetaFeatures
