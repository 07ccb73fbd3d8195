/*
 * Current weather values for display, each field kept as text.
 */
package com.valmelor.android.base_api_net.base_api_bean.bean

data class RealTimeShow(
    val temperature: String,
    val humidity: String,
    val info: String,
    val aqi: String
)
