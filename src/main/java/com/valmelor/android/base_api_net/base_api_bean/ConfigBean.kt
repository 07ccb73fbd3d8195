/*
 * Holds the app's remote configuration, where both the config block and its timer block may be
 * null.
 */
package com.valmelor.android.base_api_net.base_api_bean

data class ConfigBean(val config: Config?) {
    data class Config(
        val keepalive: Boolean,
        val dialog: Boolean,
        val ad_lock: String,
        val timerTurn: TimerTurn?
    )

    data class TimerTurn(
        val turn_one_time: Long,
        val turn_two_time: Long,
        val turn_three_time: Long
    )
}
