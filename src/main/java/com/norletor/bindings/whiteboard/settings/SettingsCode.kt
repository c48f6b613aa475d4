/*
 * The engine's answer to setting a value: taken, unknown name, or bad value.
 */
package com.norletor.bindings.whiteboard.settings

enum class SettingsCode { Successful, UnknownSetting, InvalidValue }
