/*
 * Enumerates the dash patterns and end caps of drawn lines.
 */
package com.norletor.bindings.cwbdocument

enum class DashStyle { Solid, Dash, Dot, DashDot }

enum class LineCap { None, Round, Square, Arrow }
