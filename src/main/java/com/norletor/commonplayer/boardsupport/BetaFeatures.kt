package com.norletor.commonplayer.boardsupport

/**
 * Interface that defines beta features accessible to the board.
 * This interface is intended to be implemented by classes that provide beta features functionality.
 */
interface BetaFeatures
