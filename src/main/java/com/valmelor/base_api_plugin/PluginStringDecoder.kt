/*
 * Delegates to the common decoder, so its results match the other decode helpers.
 */
package com.valmelor.base_api_plugin

import com.valmelor.android.common.CommonStringDecoder

/** Stand-in, as [CommonStringDecoder]: returns the bytes as text and applies no key. */
object PluginStringDecoder {
    fun decode(bytes: ByteArray, key: ByteArray): String = CommonStringDecoder.decode(bytes, key)
}
