/*
 * Singleton category object that adds no fields or behavior to TemplateCategory.
 */
package com.norletor.iqplayer.template.source

object GraphicOrganizerTemplateCategory : TemplateCategory()
