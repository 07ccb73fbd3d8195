/*
 * Runs a repeating check loop driven by a shared Runnable on TaskScheduler. A matching broadcast
 * or scheduleInitial schedules that Runnable. Each run of runCheck reschedules it, so once started
 * the loop runs about every minute. A run with the screen off just retries. A run with the screen
 * on records a tracking event only when isIntervalElapsed finds that the configured interval has
 * passed since the timestamp stored in MMKV. The receiver is a lazy singleton registered at
 * runtime with register and removed with unregister.
 */
package com.valmelor.android.wifimaster.live

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.valmelor.android.base_api_keep.ByteStringUtil
import com.valmelor.android.common.ScreenUtils
import com.valmelor.android.common.TaskScheduler
import com.valmelor.android.wifimaster.tracking.EventTracker
import com.tencent.mmkv.MMKV

class TimeReceiver : BroadcastReceiver() {
    private val tag = ByteStringUtil.decode(byteArrayOf(), byteArrayOf())
    
    // Action 常量
    val actionName = ByteStringUtil.decode(byteArrayOf(), byteArrayOf())
    
    // 配置
    val retryDelay = 60 * 1000 // 1分钟
    val longDelay = 2 * 60 * 1000 // 2分钟
    val lastRunKey = ByteStringUtil.decode(byteArrayOf(), byteArrayOf())
    /**
     * Minimum gap between tracked events, in milliseconds; 30 min is 1,800,000.
     */
    var interval = 30 * 60 * 1000 // 默认间隔 30分钟

    /**
     * The same Runnable instance is passed to both schedule and cancel, so a pending run can be
     * found and removed.
     */
    val task = Runnable { runCheck(this) }

    companion object {
        var instance: TimeReceiver? = null

        // 懒加载单例
        fun getOrCreate(): TimeReceiver? {
            // Synchronizing on the companion keeps two threads from each creating an instance.
            return synchronized(this) {
                if (instance == null) {
                    instance = TimeReceiver()
                }
                instance
            }
        }

        private fun runCheck(timeReceiver: TimeReceiver) {
            // 屏幕未开启时，稍后再检查
            if (!ScreenUtils.isScreenOn()) {
                ByteStringUtil.decode(byteArrayOf(), byteArrayOf())
                // With the screen off, it retries in 60,000 ms and leaves the stored timestamp
                // untouched.
                timeReceiver.scheduleNext(timeReceiver.retryDelay)
                return
            }

            // 检查间隔
            if (timeReceiver.isIntervalElapsed()) {
                ByteStringUtil.decode(byteArrayOf(), byteArrayOf())
                EventTracker.track(ByteStringUtil.decode(byteArrayOf(), byteArrayOf()))
            } else {
                // 间隔未到，不执行
                ByteStringUtil.decode(byteArrayOf(), byteArrayOf())
            }
            
            // 无论何种情况，都规划下一次循环
            timeReceiver.scheduleNext(timeReceiver.retryDelay)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        "${ByteStringUtil.decode(byteArrayOf(), byteArrayOf())}$context${ByteStringUtil.decode(byteArrayOf(), byteArrayOf())}$intent"
        
        // A null or unlisted action matches no branch and nothing is scheduled.
        when (intent.action) {
            ByteStringUtil.decode(byteArrayOf(), byteArrayOf()) -> {
                scheduleCheck(context)
            }

            actionName -> {
            }
        }
    }

    /**
     * If broadcasts arrive at 0 s and 90 s, the first pending run is cancelled, so one check runs
     * at 210 s.
     */
    private fun scheduleCheck(context: Context) {
        // 防抖：取消之前的延迟检查，重新规划
        TaskScheduler.cancel(task)
        scheduleNext(longDelay)
    }

    /**
     * First check comes 10,000 ms after this call.
     */
    fun scheduleInitial(context: Context) {
        ByteStringUtil.decode(byteArrayOf(), byteArrayOf())
        // 10秒后进行一次检查
        scheduleNext(10 * 1000)
    }

    /**
     * Values of zero or less are ignored; 15 gives 900,000 ms. Above 35,791 minutes the Int
     * product overflows.
     */
    fun setIntervalMinutes(minutes: Int) {
        if (minutes > 0) {
            interval = minutes * 60 * 1000
        }
    }

    fun scheduleNext(delayMillis: Int) {
        ByteStringUtil.decode(byteArrayOf(), byteArrayOf()) + delayMillis
        TaskScheduler.schedule(task, delayMillis)
    }

    fun isIntervalElapsed(): Boolean {
        val lastRunTime = MMKV.defaultMMKV().decodeLong(lastRunKey, 0L)
        val currentTime = System.currentTimeMillis()
        val elapsed = currentTime - lastRunTime
        
        // On the first call there is no stored time yet, so it stores now and returns false; the
        // first event waits a full interval.
        if (lastRunTime == 0L) {
            ByteStringUtil.decode(byteArrayOf(), byteArrayOf())
            MMKV.defaultMMKV().encode(lastRunKey, currentTime)
            return false
        }
        
        // If the clock moved backwards, elapsed is negative and this stays false until the clock
        // passes the stored time.
        return if (elapsed >= interval) {
            MMKV.defaultMMKV().encode(lastRunKey, currentTime)
            true
        } else {
            false
        }
    }

    fun register(context: Context) {
        try {
            val filter = IntentFilter()
            filter.addAction(ByteStringUtil.decode(byteArrayOf(), byteArrayOf()))
            filter.addAction(ByteStringUtil.decode(byteArrayOf(), byteArrayOf()))
            filter.addAction(ByteStringUtil.decode(byteArrayOf(), byteArrayOf()))
            filter.addAction(actionName)
            // Registers this instance for the four actions added above; any exception is printed,
            // not thrown.
            context.registerReceiver(this, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun unregister(context: Context) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught here.
            context.unregisterReceiver(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
