/*
 * Each event becomes one info line under the tag EventTracker, which TimeReceiverTest counts.
 */
package com.valmelor.android.wifimaster.tracking

import android.util.Log

/** There is no analytics service here: events are written to the Android log. */
object EventTracker {
    fun track(event: String) {
        Log.i("EventTracker", event)
    }
}
