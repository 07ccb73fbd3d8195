/*
 * At app start, registers the shared TimeReceiver and schedules its first run; a null receiver
 * means nothing is set up.
 */
package com.valmelor.android.wifimaster

import android.app.Application
import com.valmelor.android.wifimaster.live.TimeReceiver

class WifiMasterApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        TimeReceiver.getOrCreate()?.let {
            it.register(this)
            it.scheduleInitial(this)
        }
    }
}
