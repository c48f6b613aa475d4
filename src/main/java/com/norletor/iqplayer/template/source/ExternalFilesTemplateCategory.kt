/*
 * Stateless singleton TemplateCategory with no fields, so it serves only as a selector.
 */
package com.norletor.iqplayer.template.source

object ExternalFilesTemplateCategory : TemplateCategory()
