/*
 * Sealed base for page-level EchoFilter updates, such as screen-shade changes.
 */
package com.norletor.iqplayer.lpp3.node

sealed class EchoFilterPageUpdate
