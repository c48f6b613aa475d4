/*
 * Fixed image ids for the ruler, protractor and geodreieck tools. The page converter stores each
 * one's lowercase id string instead of extracting it from the file.
 */
@file:JvmName("NfmToPageContentConverterKt")

package com.norletor.iqplayer.notebook.adapter.internal.reading

import java.util.UUID

internal val RULER_IMAGE_ID = UUID.fromString("d9597762-41f1-42be-82d2-f4edf3f7e62e")

internal val PROTRACTOR_IMAGE_ID = UUID.fromString("bd22e325-e02e-4b72-8cd4-f458e2c9d76e")

internal val GEODREIECK_IMAGE_ID = UUID.fromString("3471d331-03d5-474c-86c7-dfe33ed17add")
