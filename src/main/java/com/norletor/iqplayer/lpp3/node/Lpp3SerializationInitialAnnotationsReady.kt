/*
 * Single-instance page update signalling that the initial annotations are ready.
 */
package com.norletor.iqplayer.lpp3.node

object Lpp3SerializationInitialAnnotationsReady : Lpp3SerializationPageUpdate()
