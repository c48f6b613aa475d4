/*
 * File-private constants: ONE_MB is 1,048,576 and STYLE_ROOT is "style".
 */
@file:JvmName("ExternalLinkingPageDataSerializationKt")

package com.norletor.iqplayer.lpp3.serialization

private const val ONE_MB = 1024 * 1024
private const val STYLE_ROOT = "style"
