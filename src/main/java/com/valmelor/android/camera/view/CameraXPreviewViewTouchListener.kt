/*
 * Every touch goes first to a pinch detector. Only while no pinch is under way does it also go to
 * a tap-and-scroll detector. Both report through one optional callback, and events that come
 * before setCallback are consumed and dropped.
 */
package com.valmelor.android.camera.view

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/** Turns touches on the camera preview into taps, scrolls and pinch scales for its callback. */
class CameraXPreviewViewTouchListener(context: Context) : View.OnTouchListener {

    interface TouchCallback {
        fun onSingleTap(x: Float, y: Float)
        fun onDoubleTap(x: Float, y: Float)
        fun onScroll(distanceX: Float, distanceY: Float)
        fun onScale(scaleFactor: Float)
    }

    private var callback: TouchCallback? = null

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Fires only once the double-tap timeout passes with no second tap, so a double tap never
        // also reports a single tap.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            callback?.onSingleTap(e.x, e.y)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            callback?.onDoubleTap(e.x, e.y)
            return true
        }

        // The distances are the movement since the previous scroll event, positive when the finger
        // moves left or up.
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            callback?.onScroll(distanceX, distanceY)
            return true
        }
    })

    private val scaleGestureDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The factor is relative to the previous scale event, not to the start of the pinch;
            // it is above 1 while the fingers spread.
            callback?.onScale(detector.scaleFactor)
            return true
        }
    })

    fun setCallback(callback: TouchCallback) {
        this.callback = callback
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The scale detector sees every event first, so it can tell when a second finger starts a
        // pinch.
        scaleGestureDetector.onTouchEvent(event)
        // Skipping the gesture detector mid-pinch stops finger movement from also being reported
        // as scrolls.
        if (!scaleGestureDetector.isInProgress) {
            gestureDetector.onTouchEvent(event)
        }
        // Claiming every event keeps the later MOVE and UP events coming to the detectors. It also
        // means the view's own click handling never runs.
        return true
    }
}
