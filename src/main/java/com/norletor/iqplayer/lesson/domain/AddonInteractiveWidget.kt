/*
 * Marker interface: an InteractiveWidget subtype adding no members of its own.
 */
package com.norletor.iqplayer.lesson.domain

interface AddonInteractiveWidget : InteractiveWidget
