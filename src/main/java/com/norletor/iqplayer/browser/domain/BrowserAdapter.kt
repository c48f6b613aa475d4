/*
 * Opens a URL through whichever browser integration implements this.
 */
package com.norletor.iqplayer.browser.domain

interface BrowserAdapter {
  fun openUrl(url: String)
}
