/*
 * Reads the screen size from a context's display metrics and the screen state from the power
 * service.
 */
package com.valmelor.android.common

import android.content.Context
import android.os.PowerManager
import com.blankj.utilcode.util.Utils

object ScreenUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /**
     * Uses the app-wide context from Utils; TimeReceiverTest toggles isInteractive here.
     */
    fun isScreenOn(): Boolean =
        (Utils.getApp().getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
}
