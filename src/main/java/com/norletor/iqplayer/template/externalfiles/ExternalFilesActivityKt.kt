/*
 * Request codes, kept distinct so the two external-file results can be told apart.
 */
@file:JvmName("ExternalFilesActivityKt")

package com.norletor.iqplayer.template.externalfiles

const val REQUEST_EXTERNAL_FILES_INTENT_CODE = 1202

const val REQUEST_OPEN_FROM_EXTERNAL_FILES_INTENT_CODE = 1203
