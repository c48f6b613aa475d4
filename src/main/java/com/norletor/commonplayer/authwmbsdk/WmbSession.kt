package com.norletor.commonplayer.authwmbsdk

private const val PRODUCT_ID = "slso"

private const val DISCRIMINATOR = "player_embedded"

private val RESOURCES: Map<String, String> = mapOf()
