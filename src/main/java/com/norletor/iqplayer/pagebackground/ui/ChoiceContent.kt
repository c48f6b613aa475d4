/*
 * Sealed base, so a when over content can cover color, image and picker.
 */
package com.norletor.iqplayer.pagebackground.ui

sealed class ChoiceContent
