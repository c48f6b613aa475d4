/*
 * Kotlin object, so one shared instance of this category serves every caller.
 */
package com.norletor.iqplayer.template.source

object ManipulativesTemplateCategory : TemplateCategory()
