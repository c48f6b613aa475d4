package com.norletor.iqplayer.lab.viewmodel

/**
 * Compares with equals, so a null receiver returns true.
 */
private fun LabPlayerInfo?.isOpenWidgetInfo() = this != NO_OPEN_WIDGET
