/*
 * Shows a tips screen whose finger icon pulses until the user touches the screen. onCreate sets
 * the layout, then setupViews starts the animation and installs a touch handler that closes the
 * activity. The pulse is two ObjectAnimators on two properties named by decoded strings, run
 * together in one AnimatorSet. That set is stored in a field so onDestroy can cancel it.
 */
package com.valmelor.android.wifimaster

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.valmelor.android.base_api_keep.ByteStringUtil
import com.valmelor.android.base_api_keep.R

class TipsSettingActivity : AppCompatActivity() {

    /**
     * Null until startFingerAnimation runs; kept so onDestroy can stop the endless animation.
     */
    var animatorSet: AnimatorSet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tips_setting)
        
        setupViews()
    }

    private fun setupViews() {
        val fingerIcon = findViewById<ImageView>(R.id.dialog_tips_finger)
        startFingerAnimation(fingerIcon)
        
        // Touch to dismiss
        findViewById<FrameLayout>(R.id.tips_layout).setOnTouchListener { _, _ ->
            finish()
            // Any touch event finishes the activity; returning false leaves the event unconsumed.
            false
        }
    }

    private fun startFingerAnimation(fingerView: ImageView) {
        ByteStringUtil.decode(byteArrayOf(), byteArrayOf())
        ByteStringUtil.decode(byteArrayOf(), byteArrayOf())
        // Animates from 1 to 1.3 in 800 ms; REVERSE then brings it back, so one full pulse takes
        // 1.6 s and INFINITE repeats it until cancelled.
        val am = ObjectAnimator.ofFloat(fingerView, ByteStringUtil.decode(byteArrayOf(), byteArrayOf()), 1f, 1.3f).apply {
            duration = 800
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
        }
        
        val am2 = ObjectAnimator.ofFloat(fingerView, ByteStringUtil.decode(byteArrayOf(), byteArrayOf()), 1f, 1.3f).apply {
            duration = 800
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
        }
        
        animatorSet = AnimatorSet().apply {
            // with() starts both animators together, so the two properties stay in step.
            play(am).with(am2)
        }
        animatorSet?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this cancel, the infinitely repeating animators would keep running after the
        // activity is gone.
        animatorSet?.cancel()
    }
}
