/*
 * Declares a stateless singleton category that can be passed to loadTemplateList.
 */
package com.norletor.iqplayer.template.source

object BusinessTemplateCategory : TemplateCategory()
