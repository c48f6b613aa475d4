/*
 * Stateless singleton TemplateCategory whose single shared instance compares by identity.
 */
package com.norletor.iqplayer.template.source

object DefaultTemplateCategory : TemplateCategory()
