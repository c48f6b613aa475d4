package com.norletor.iqplayer.lab.viewmodel

/**
 * True only when both the receiver flag and visible are true.
 */
private fun Boolean.showGamification(visible: Boolean): Boolean = this && visible
