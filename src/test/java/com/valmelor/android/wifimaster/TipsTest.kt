/*
 * Checks two finger hints. The tips activity starts two endlessly repeating animations and
 * finishes on the first touch of its layout. The wallpaper helper shows a FingerTipsDialog
 * covering the full screen, which either button closes.
 */
package com.valmelor.android.wifimaster

import android.animation.ValueAnimator
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.valmelor.android.base_api_keep.R
import com.valmelor.android.wifimaster.utils.FingerTipsDialog
import com.valmelor.android.wifimaster.wallpager.WallpaperTipsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TipsTest {
    @Test
    fun tipsScreenPulsesTheFingerAndClosesOnATouch() {
        // Robolectric plays a repeating animation once: look before its frames run.
        val activity = Robolectric.buildActivity(TipsSettingActivity::class.java).create().get()
        // The animator set must exist right after create, with no resume.
        val pulse = activity.animatorSet!!
        assertTrue(pulse.isStarted)
        assertEquals(listOf(ValueAnimator.INFINITE, ValueAnimator.INFINITE),
            pulse.childAnimations.map { shadowOf(it as ValueAnimator).actualRepeatCount })
        // A single DOWN with no UP is enough to finish the screen.
        activity.findViewById<FrameLayout>(R.id.tips_layout)
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun wallpaperTipsShowTheFullScreenFingerDialogThatEitherButtonDismisses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        for (button in listOf(R.id.to_commit, R.id.to_cancel)) {
            // A fresh helper for each button, so each loop checks a newly shown dialog, taken as
            // the latest one.
            WallpaperTipsHelper().start(activity)
            val dialog = ShadowDialog.getLatestDialog() as FingerTipsDialog
            assertTrue(dialog.isShowing)
            val layout = dialog.findViewById<View>(R.id.dialog_finger_layout).layoutParams
            val metrics = activity.resources.displayMetrics
            // The dialog's root layout must be exactly the display's pixel width and height.
            assertEquals(metrics.widthPixels to metrics.heightPixels, layout.width to layout.height)
            dialog.findViewById<View>(button).performClick()
            // Either button must dismiss the dialog.
            assertFalse(dialog.isShowing)
        }
    }
}
