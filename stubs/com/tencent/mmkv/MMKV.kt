// Stand-in for MMKV: it is served only with Android native libraries that can't load on the JVM.
// The default instance keeps its values in memory.
package com.tencent.mmkv

class MMKV private constructor() {
    private val values = HashMap<String, Long>()

    fun decodeLong(key: String, defaultValue: Long): Long = values[key] ?: defaultValue

    /**
     * Always true; MMKV returns false when writing fails.
     */
    fun encode(key: String, value: Long): Boolean {
        values[key] = value
        return true
    }

    companion object {
        private val default = MMKV()

        @JvmStatic
        fun defaultMMKV(): MMKV = default
    }
}
