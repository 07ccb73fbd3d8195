/*
 * Converts between epoch times and text with SimpleDateFormat, building a new formatter on every
 * call from a pattern returned by CommonStringDecoder.
 */
package com.valmelor.android.wifimaster.utils

import com.valmelor.android.common.CommonStringDecoder
import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {

    /**
     * 毫秒格式化
     */
    fun formatMillis(millis: Long): String {
        val format = SimpleDateFormat(
            CommonStringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            )
        )
        return format.format(Date(millis))
    }

    /**
     * 字符串转毫秒
     */
    fun parseMillis(text: String): Long {
        val format = SimpleDateFormat(
            CommonStringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            )
        )
        // DateFormat.parse throws ParseException when the text does not fit the pattern; this
        // method does not catch it.
        return format.parse(text).time
    }

    /**
     * 秒格式化
     */
    fun formatSeconds(seconds: Long): String {
        val format = SimpleDateFormat(
            CommonStringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()
            )
        )
        // Seconds are scaled to milliseconds before formatting, so 90 becomes Date(90000), which
        // is 90 seconds after the epoch.
        return format.format(Date(seconds * 1000))
    }

}
