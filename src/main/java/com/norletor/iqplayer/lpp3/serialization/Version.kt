package com.norletor.iqplayer.lpp3.serialization

/** The version of a lesson's LPP data, stored as "mjv" and "mnv". */
data class Version(val majorVersion: Int, val minorVersion: Int)
