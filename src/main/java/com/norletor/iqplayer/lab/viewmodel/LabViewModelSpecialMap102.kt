package com.norletor.iqplayer.lab.viewmodel

/**
 * The exact negation of isWorkspaceOrWholeClassActivity for the same info.
 */
internal fun LabViewModel.notWorkspaceOrWholeClass(labPlayerInfo: LabPlayerInfo) = !labPlayerInfo.isWorkspaceOrWholeClassActivity()
