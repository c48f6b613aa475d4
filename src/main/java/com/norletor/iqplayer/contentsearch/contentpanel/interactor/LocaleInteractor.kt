/*
 * Locale values used by the content search panel.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.interactor

interface LocaleInteractor {
  val country: String
  val language: String
}
