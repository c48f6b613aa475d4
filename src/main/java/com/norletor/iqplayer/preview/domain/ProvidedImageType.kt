/*
 * Lists the two kinds of provided image: lesson and lab preview.
 */
package com.norletor.iqplayer.preview.domain

enum class ProvidedImageType{
    LESSON,
    LAB_PREVIEW
}
