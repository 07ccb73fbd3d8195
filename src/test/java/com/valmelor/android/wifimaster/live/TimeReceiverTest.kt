/*
 * Drives TimeReceiver's periodic check through the main looper's clock. A broadcast schedules the
 * check, and the last run time is kept in the default MMKV instance. Each tracked event shows up
 * as one EventTracker log line.
 */
package com.valmelor.android.wifimaster.live

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.valmelor.android.common.TaskScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The app's Application registers the receiver at start; its action is a hidden string, "".
 * Its package is instrumented so that its clock is the looper's, which the tests run on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.valmelor.android.wifimaster.live"])
class TimeReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The one shared receiver, which the Application has already registered; the tests read its
     * key, action and task directly.
     */
    private val receiver = TimeReceiver.getOrCreate()!!
    private val looper = shadowOf(Looper.getMainLooper())

    private fun events() = ShadowLog.getLogsForTag("EventTracker").size
    /**
     * 0 means no run has been recorded yet.
     */
    private fun lastRun() = MMKV.defaultMMKV().decodeLong(receiver.lastRunKey, 0L)
    private fun broadcast() {
        app.sendBroadcast(Intent(receiver.actionName))
        // Idling delivers the broadcast, so the receiver has scheduled its check before the test
        // moves the clock.
        looper.idle()
    }

    @Test
    fun broadcastSchedulesACheckThatRecordsFirstThenTracksOnceTheIntervalPassed() {
        receiver.setIntervalMinutes(1)
        MMKV.defaultMMKV().encode(receiver.lastRunKey, 0L)
        broadcast()
        // The first check comes 120 s after the broadcast: nothing is recorded at 119 s, and at
        // 120 s a run time is recorded.
        looper.idleFor(Duration.ofSeconds(119))
        assertEquals(0L, lastRun())
        looper.idleFor(Duration.ofSeconds(1))
        assertNotEquals(0L, lastRun())
        // With no earlier run, that first check only records the time and tracks nothing.
        assertEquals(0, events())
        // One interval later, the next check finds a minute has passed and tracks once.
        looper.idleFor(Duration.ofMinutes(1))
        assertEquals(1, events())
    }

    @Test
    fun checkWhileTheScreenIsOffTracksNothingAndComesAgainAMinuteLater() {
        receiver.setIntervalMinutes(1)
        // A last run at 1 ms means the interval is long past, so only the screen can hold tracking
        // back.
        MMKV.defaultMMKV().encode(receiver.lastRunKey, 1L)
        val power = shadowOf(Utils.getApp().getSystemService(Context.POWER_SERVICE) as PowerManager)
        power.setIsInteractive(false)
        broadcast()
        // Two minutes with the screen off produce no event.
        looper.idleFor(Duration.ofMinutes(2))
        assertEquals(0, events())
        power.setIsInteractive(true)
        // Within a minute of the screen coming back, the repeated check tracks once.
        looper.idleFor(Duration.ofMinutes(1))
        assertEquals(1, events())
    }

    @Test
    fun unregisteredReceiverSchedulesNothing() {
        receiver.unregister(app)
        // Also drops the run the Application scheduled at start-up, so only the broadcast could
        // queue anything.
        TaskScheduler.cancel(receiver.task)
        broadcast()
        // ZERO means nothing is left queued on the looper.
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }
}
