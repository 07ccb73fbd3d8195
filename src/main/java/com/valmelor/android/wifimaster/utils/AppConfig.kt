/*
 * Holds app-wide settings in one shared object, starting from built-in defaults that applyConfig
 * overwrites from a ConfigBean.
 */
package com.valmelor.android.wifimaster.utils

import android.text.TextUtils
import com.valmelor.android.base_api_net.base_api_bean.ConfigBean

object AppConfig {
    var keepAlive = true
    var showDialog = false
    var turnOneTime = 5L
    var turnTwoTime = 10L
    var turnThreeTime = 20L
    var adLock = ""
    var configBean:ConfigBean? = null


    /**
     * A null bean or null config changes nothing. keepAlive and showDialog are always copied over.
     * adLock is replaced only by a non-empty value, and each turn time only by a value above zero,
     * so a 0 keeps the default of 5, 10 or 20.
     */
    fun applyConfig(configBean: ConfigBean?){
        if(configBean!=null){
            configBean.config?.let { config ->
                keepAlive = config.keepalive
                showDialog = configBean.config.dialog
                if(!TextUtils.isEmpty(config.ad_lock)) {
                    adLock = config.ad_lock
                }
                config.timerTurn?.let {
                    if (it.turn_one_time>0) turnOneTime = it.turn_one_time
                    if (it.turn_two_time>0) turnTwoTime = it.turn_two_time
                    if (it.turn_three_time>0)turnThreeTime = it.turn_three_time
                }
            }
        }
    }
}
