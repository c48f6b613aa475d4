package com.norletor.iqplayer

const val EXTRA_CREATE_TYPE = "com.norletor.notebookplayer.intent.extra.CREATE_TYPE"

const val EXTRA_CREATE_EXTENDED_WHITEBOARD = "EXTENDED_WHITEBOARD"

const val EXTRA_TRANSACTION_ID = "remoteFileTransactionId"

const val EXTRA_ALLOW_CREATE_OR_OPEN_WB_IN_SPLIT_SCREEN = "EXTRA_ALLOW_CREATE_OR_OPEN_WB_IN_SPLIT_SCREEN"

/**
 * Unlike the keys above, these two are private, so only this file reads them.
 */
private const val EXTRA_AUTO_OPEN_TEMPLATE_PANEL = "AUTO_OPEN_TEMPLATES"

private const val EXTRA_AUTO_START_SHARED_WHITEBOARD = "SHARED_WHITEBOARD"
