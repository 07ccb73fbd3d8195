/*
 * Pair of text values, one for day, one for night.
 */
package com.valmelor.android.base_api_net.base_api_bean.bean

data class WidInfo(
    val day: String,
    val night: String
)
