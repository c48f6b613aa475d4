/*
 * Produces lowercase hexadecimal SHA-256 digests of a string's bytes or of a file's text lines.
 */
package com.norletor.iqplayer.util.hashing

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun String.sha256() = hashWithAlgorithm(this, algorithm = SHA_256_ALGORITHM)

@Suppress("IO_FOR_EACH_LINE")
@Throws(FileNotFoundException::class, NoSuchAlgorithmException::class)
fun File.sha256HashContent(): String {
    val digest = MessageDigest.getInstance(SHA_256_ALGORITHM)
    // Lines are hashed without their terminators, so files that differ only in line endings get
    // the same hash, and it differs from the hash of the raw file bytes; forEachLine closes the
    // reader.
    InputStreamReader(FileInputStream(this), Charsets.UTF_8).buffered().forEachLine {
        digest.update(it.toByteArray())

    }
    // %02x on a signed byte gives two unsigned digits, for example 10 becomes 0a and -1 becomes
    // ff, so the 32 digest bytes yield 64 characters.
    return digest.digest().fold("", { str, it -> str + "%02x".format(it) })
}

const val SHA_256_ALGORITHM = "SHA-256"

private fun hashWithAlgorithm(strToHash: String, algorithm: String): String {
    val bytes = strToHash.toByteArray()
    val digest = MessageDigest.getInstance(algorithm)
    val hash = digest.digest(bytes)
    return hash.fold("", { str, it -> str + "%02x".format(it) })
}
