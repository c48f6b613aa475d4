/*
 * Computes visibility: visible must hold, and enabled matters only when the UUID is non-null.
 */
package com.norletor.iqplayer.lab.viewmodel

import java.util.UUID

private fun UUID?.isVisibleCheck(enabled: Boolean, visible: Boolean): Boolean = visible && (this == null || enabled)
