/*
 * Singleton TemplateCategory value, a branch in when expressions over the sealed type.
 */
package com.norletor.iqplayer.template.source

object ExitTicketsTemplateCategory : TemplateCategory()
