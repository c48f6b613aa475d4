package com.norletor.commonplayer.boardsupport

// Values of the retention policy advanced setting.
const val RETENTION_ONE_WEEK_VALUE = "For 1 week"
/**
 * Matched exactly, case included, by BoardSettingsImpl.retentionPolicyInDays.
 */
const val RETENTION_ONE_MONTH_VALUE = "For 1 Month"

const val RETENTION_INDEFINITELY_VALUE = "Indefinitely"
