/*
 * Hashes the string's UTF-8 bytes with SHA-256 and returns the digest as lowercase hex text.
 */
package com.norletor.iqplayer.util.security

import java.security.MessageDigest

fun String.sha256() = hashWithAlgorithm("SHA-256")

private fun String.hashWithAlgorithm(algorithm: String): String {
    val messageDigest = MessageDigest.getInstance(algorithm)
    val hashBytes = messageDigest.digest(toByteArray(Charsets.UTF_8))
    var hash = ""
    for (byte in hashBytes) {
        // Each byte becomes two hex digits, so a 32-byte digest gives 64 characters.
        hash += "%02x".format(byte)
    }
    return hash
}
