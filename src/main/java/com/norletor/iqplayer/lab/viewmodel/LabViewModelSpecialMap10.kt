package com.norletor.iqplayer.lab.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Applies the single-value overload to every emitted LabPlayerInfo.
 */
private fun LabViewModel.notWorkspaceOrWholeClass(info: Flow<LabPlayerInfo>): Flow<Boolean> = info.map({ notWorkspaceOrWholeClass(it) })
