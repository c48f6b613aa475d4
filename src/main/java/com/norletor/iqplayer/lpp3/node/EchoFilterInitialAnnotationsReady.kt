/*
 * Stateless singleton event, so every emission is the same shared instance.
 */
package com.norletor.iqplayer.lpp3.node

object EchoFilterInitialAnnotationsReady : EchoFilterPageUpdate()
