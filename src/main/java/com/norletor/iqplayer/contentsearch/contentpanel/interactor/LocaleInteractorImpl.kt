/*
 * Reads country and language from the first locale of the current configuration. It reads them
 * again on every access, so they follow configuration changes.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.interactor

import com.norletor.commonplayer.util.android.ActivityContext

class LocaleInteractorImpl(private val activityContext: ActivityContext) : LocaleInteractor {
  override val country: String
    get() = activityContext.resources.configuration.locales[0].country

  override val language: String
    get() = with(activityContext.resources.configuration.locales[0]) {
      // A script, when set, is joined with a hyphen, so sr with Latn gives sr-Latn.
      val script = script
      if (script.isNullOrEmpty()) language else "$language-$script"
    }
}
