/*
 * Hands decoding straight to the common decoder, so it gives the same text for the same bytes.
 */
package com.valmelor.android.base_api_keep

import com.valmelor.android.common.CommonStringDecoder

/** Stand-in, as [CommonStringDecoder]: returns the bytes as text and applies no key. */
object ByteStringUtil {
    fun decode(bytes: ByteArray, key: ByteArray): String = CommonStringDecoder.decode(bytes, key)
}
