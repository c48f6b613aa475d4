/*
 * Links Boolean visibility flags through launchWithStackIn in the given scope: a parent going
 * false sets all its children false, and a child going true sets its siblings false.
 */
package com.norletor.iqplayer.util.ui

import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

class MenuVisibilityScope(private val scope: CoroutineScope) {

    fun MutableStateFlow<Boolean>.bindToChildren(vararg children: MutableStateFlow<Boolean>) {
        val childrenList = children.toList()
        launchWithStackIn(scope) {
            if (!it) childrenList.forEach { child -> child.value = false }
        }

        childrenList.forEach { child ->
            child.launchWithStackIn(scope) {
                // Only a true value clears the siblings, while a child set to false leaves them
                // unchanged.
                if (it) childrenList.minus(child).forEach { otherChildren ->
                    otherChildren.value = false
                }
            }
        }
    }

}
