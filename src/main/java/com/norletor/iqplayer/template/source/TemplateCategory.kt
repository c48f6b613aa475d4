/*
 * Sealed root for categories; subclasses must share its package and module, enabling exhaustive
 * when checks.
 */
package com.norletor.iqplayer.template.source

sealed class TemplateCategory
