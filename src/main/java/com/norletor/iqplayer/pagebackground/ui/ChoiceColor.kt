/*
 * Choice content that fills the page with a single color resource.
 */
package com.norletor.iqplayer.pagebackground.ui

import androidx.annotation.ColorRes

class ChoiceColor(@param:ColorRes val colorId: Int) : ChoiceContent()
