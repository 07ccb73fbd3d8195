/*
 * One forecast day as text fields plus a WidInfo value.
 */
package com.valmelor.android.base_api_net.base_api_bean.bean

data class FutureInfo(
    val date: String,
    val temperature: String,
    val weather: String,
    val wid: WidInfo
)
