/*
 * Marker subtype of InteractiveWidget that adds no members of its own.
 */
package com.norletor.iqplayer.lesson.domain

interface UnknownInteractiveWidget : InteractiveWidget {
}
