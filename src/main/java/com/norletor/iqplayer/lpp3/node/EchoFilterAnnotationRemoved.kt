/*
 * Event naming, by key alone, an annotation that was removed.
 */
package com.norletor.iqplayer.lpp3.node

class EchoFilterAnnotationRemoved(val key: String) : EchoFilterPageUpdate()
