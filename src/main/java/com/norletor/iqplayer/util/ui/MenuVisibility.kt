/*
 * Runs a block with a MenuVisibilityScope built on this coroutine scope.
 */
package com.norletor.iqplayer.util.ui

import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.setupMenuVisibility(block: MenuVisibilityScope.() -> Unit) =
    block(MenuVisibilityScope(this@setupMenuVisibility))
