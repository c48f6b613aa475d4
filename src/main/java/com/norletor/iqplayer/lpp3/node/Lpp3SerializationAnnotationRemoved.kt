/*
 * Page update for a removed annotation, identified only by its UUID.
 */
package com.norletor.iqplayer.lpp3.node

import java.util.UUID

class Lpp3SerializationAnnotationRemoved(val annotationId: UUID) : Lpp3SerializationPageUpdate()
