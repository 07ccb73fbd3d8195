/*
 * Shared decoder to which the other decode helpers delegate.
 */
package com.valmelor.android.common

/**
 * Stand-in for the app's string decoder, which is not part of this code: it returns the bytes
 * as UTF-8 text and applies no key.
 */
object CommonStringDecoder {
    /**
     * Malformed UTF-8 bytes become replacement characters rather than an exception.
     */
    fun decode(bytes: ByteArray, key: ByteArray): String = String(bytes, Charsets.UTF_8)
}
