/*
 * Constant identifiers for the ruler, protractor and geodreieck images, exposed to Java through
 * class ResourceHelperKt.
 */
@file:JvmName("ResourceHelperKt")

package com.norletor.iqplayer.notebook.adapter

const val RULER_IMAGE_PATH = "d9597762-41f1-42be-82d2-f4edf3f7e62e"

const val PROTRACTOR_IMAGE_PATH = "bd22e325-e02e-4b72-8cd4-f458e2c9d76e"

const val GEODREIECK_IMAGE_PATH = "3471d331-03d5-474c-86c7-dfe33ed17add"
