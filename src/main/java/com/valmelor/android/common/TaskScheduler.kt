/*
 * Posts and cancels delayed Runnables on the main thread through one shared Handler.
 */
package com.valmelor.android.common

import android.os.Handler
import android.os.Looper

object TaskScheduler {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun schedule(task: Runnable, delayMillis: Int) {
        handler.postDelayed(task, delayMillis.toLong())
    }

    /**
     * Removes every pending post of this very Runnable instance.
     */
    fun cancel(task: Runnable) {
        handler.removeCallbacks(task)
    }
}
