/*
 * Choice content that draws a drawable resource as the page background.
 */
package com.norletor.iqplayer.pagebackground.ui

import androidx.annotation.DrawableRes

class ChoiceImage(@param:DrawableRes val drawableId: Int) : ChoiceContent()
