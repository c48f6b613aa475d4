/*
 * Immutable template record whose equality covers all four fields; previewResource may be null.
 */
package com.norletor.iqplayer.template.source

data class TemplateData(val accessID: Int, val title: String, val previewResource: Int?, val templatePath: String)
