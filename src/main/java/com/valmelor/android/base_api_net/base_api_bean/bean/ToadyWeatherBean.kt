/*
 * Weather result holding a city, its current conditions and forecasts.
 */
package com.valmelor.android.base_api_net.base_api_bean.bean

import java.util.ArrayList

data class ToadyWeatherBean(
    val city: String,
    val realtime: RealTimeShow,
    val future: ArrayList<FutureInfo>
)
