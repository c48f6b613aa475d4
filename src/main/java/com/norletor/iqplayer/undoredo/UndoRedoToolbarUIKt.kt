/*
 * Holds the command-bar id of the undo button.
 */
@file:JvmName("UndoRedoToolbarUIKt")

package com.norletor.iqplayer.undoredo

const val CCB_BUTTON_ID_UNDO = "player_button_undo"
