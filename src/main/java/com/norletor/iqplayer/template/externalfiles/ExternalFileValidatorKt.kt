/*
 * Holds error messages, private to this file, whose names match the ValidationError values
 * returned by ExternalFileValidator. Const interpolation is resolved at compile time, so each
 * message contains the literal marker words placeholderString and placeholderValString where an
 * action and a value belong.
 */
@file:JvmName("ExternalFileValidatorKt")

package com.norletor.iqplayer.template.externalfiles

private const val PLACEHOLDER_VAL_STRING = "placeholderValString"

private const val PLACEHOLDER_STRING = "placeholderString"

private const val NULL_INTENT_ERROR_STRING = "$PLACEHOLDER_STRING external file cancelled. Intent was null."

private const val NULL_INTENT_DATA_ERROR_STRING = "$PLACEHOLDER_STRING external file failed. Intent data was null."

private const val INVALID_EXTENSION_ERROR_STRING =
    "$PLACEHOLDER_STRING external file failed. Invalid extension: $PLACEHOLDER_VAL_STRING"

private const val NONEXISTENT_FILE_ERROR_STRING = "Attempted to $PLACEHOLDER_STRING nonexistent file: $PLACEHOLDER_VAL_STRING"

private const val UNREADABLE_FILE_ERROR_STRING =
    "$PLACEHOLDER_STRING external file failed. File is either not PDF format, encrypted or corrupted: $PLACEHOLDER_VAL_STRING"
