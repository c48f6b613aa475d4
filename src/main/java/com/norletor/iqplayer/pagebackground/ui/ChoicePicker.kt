/*
 * Choice content that opens a color picker; it holds no color itself.
 */
package com.norletor.iqplayer.pagebackground.ui

class ChoicePicker : ChoiceContent()
