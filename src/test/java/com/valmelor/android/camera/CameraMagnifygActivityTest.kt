/*
 * Checks the camera screen against a ProcessCameraProvider that keeps the selector, use cases and
 * camera of its last binding. Each test starts the activity fully and clicks or moves a control.
 * Where a click posts work, the test idles the main looper. It then reads the provider, the window
 * attributes, the DCIM folder, the media scanner's saved paths or the started intent.
 */
package com.valmelor.android.camera

import android.content.Context
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import com.blankj.utilcode.util.SPUtils
import com.valmelor.android.camera.view.CameraXPreviewViewTouchListener
import com.valmelor.android.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraMagnifygActivityTest {
    /**
     * The provider's future is already resolved, so get() returns at once, and it is the same
     * object the activity binds to.
     */
    private val provider: ProcessCameraProvider =
        ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get()

    private fun start(): CameraMagnifygActivity =
        Robolectric.buildActivity(CameraMagnifygActivity::class.java).setup().get()

    private fun CameraMagnifygActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Idling lets any rebind or capture callback that the click posted run before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun captureWritesAPhotoIntoDcimAndTellsTheMediaScanner() {
        // The capture target is the public DCIM folder, which needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).apply { mkdirs() }
        // The capture writes a blank-frame JPEG on the calling thread, so after the idle exactly
        // one non-empty file should exist.
        start().click(R.id.camera_capture_button)
        val photos = dcim.listFiles()!!
        assertEquals(1, photos.size)
        assertTrue(photos[0].length() > 0)
        // The saved file's absolute path must have reached the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photos[0].absolutePath))
    }

    @Test
    fun flashCyclesOffOnAutoOffAndRebinds() {
        val activity = start()
        val button = activity.findViewById<ImageButton>(R.id.flash_switch_button)
        // Starting from off, each click advances the flash one step: on, then auto, then off
        // again.
        for ((icon, mode) in listOf(
            R.drawable.open_flash to ImageCapture.FLASH_MODE_ON,
            R.drawable.auto_flash to ImageCapture.FLASH_MODE_AUTO,
            R.drawable.stop_flash to ImageCapture.FLASH_MODE_OFF
        )) {
            activity.click(R.id.flash_switch_button)
            // The icon is checked by the resource it was created from.
            assertEquals(icon, shadowOf(button.drawable).createdFromResId)
            // single() also proves the rebind left exactly one ImageCapture among the bound use
            // cases, carrying the new mode.
            assertEquals(mode, provider.useCases.filterIsInstance<ImageCapture>().single().flashMode)
        }
    }

    @Test
    fun switchRebindsToTheFrontCameraAndBack() {
        val activity = start()
        // assertSame, because the selectors are constant objects with nothing else to compare.
        assertSame(CameraSelector.DEFAULT_BACK_CAMERA, provider.selector)
        activity.click(R.id.camera_switch_button)
        assertSame(CameraSelector.DEFAULT_FRONT_CAMERA, provider.selector)
        activity.click(R.id.camera_switch_button)
        assertSame(CameraSelector.DEFAULT_BACK_CAMERA, provider.selector)
    }

    @Test
    fun barsSetTheZoomAndTheWindowBrightness() {
        val activity = start()
        // The window starts at half brightness, within 0.01.
        assertEquals(0.5f, activity.window.attributes.screenBrightness, 0.01f)
        activity.findViewById<SeekBar>(R.id.linear_zoom).progress = 40
        // Setting progress fires the bar's listener at once; progress 40 must give linear zoom 0.4
        // on the camera from the last binding.
        assertEquals(0.4f, provider.camera!!.cameraControl.zoom)
        activity.findViewById<SeekBar>(R.id.light_zoom).progress = 51
        // Progress 51 must give brightness 0.2, compared exactly with no tolerance.
        assertEquals(0.2f, activity.window.attributes.screenBrightness)
    }

    @Test
    fun albumButtonOpensTheAlbumAndBackCloses() {
        val activity = start()
        activity.click(R.id.photo_view_button)
        // The album button starts an intent whose component is AlbumActivity.
        assertEquals(AlbumActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.click(R.id.back)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun permissionAnswerStoresTheAskedFlagAndStartsTheCamera() {
        val activity = start()
        // Clears the start-up binding, so any selector seen afterwards can only come from the
        // permission answer.
        provider.unbindAll()
        // The flag is set false first, so reading true afterwards proves the answer wrote it.
        SPUtils.getInstance().put("", false)
        // Even with empty permission and result arrays, the answer must store the flag and bind
        // the back camera.
        activity.onRequestPermissionsResult(10, arrayOf(), intArrayOf())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SPUtils.getInstance().getBoolean(""))
        assertSame(CameraSelector.DEFAULT_BACK_CAMERA, provider.selector)
    }

    @Test
    fun tapAndPinchOnThePreviewReachTheTouchCallback() {
        val preview = start().findViewById<PreviewView>(R.id.viewFinder)
        val seen = mutableListOf<String>()
        (shadowOf(preview).onTouchListener as CameraXPreviewViewTouchListener).setCallback(
            object : CameraXPreviewViewTouchListener.TouchCallback {
                override fun onSingleTap(x: Float, y: Float) { seen += "tap $x" }
                override fun onDoubleTap(x: Float, y: Float) { seen += "double tap" }
                override fun onScroll(distanceX: Float, distanceY: Float) { seen += "scroll" }
                override fun onScale(scaleFactor: Float) { seen += "scale" }
            })
        val t = SystemClock.uptimeMillis()
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100f, 100f, 0))
        // Idling one second lets the double-tap timeout pass, so the tap is confirmed as a single
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A down and up at one point give only the single tap, with no scroll or double tap.
        assertEquals(listOf("tap 100.0"), seen)

        // Starting 2 s later keeps the pinch from counting as a second tap; one finger lands at
        // x=200.
        preview.dispatchTouchEvent(pinch(t + 2000, MotionEvent.ACTION_DOWN, 1, 0f))
        // POINTER_DOWN with index 1 in the pointer-index bits adds a second finger, putting
        // fingers at 50 and 350, a span of 300.
        preview.dispatchTouchEvent(pinch(t + 2010, MotionEvent.ACTION_POINTER_DOWN or (1 shl 8), 2, 150f))
        // Moving the fingers to -100 and 500 doubles the span to 600, which the scale detector
        // reports as a scale.
        preview.dispatchTouchEvent(pinch(t + 2020, MotionEvent.ACTION_MOVE, 2, 300f))
        assertTrue(seen.contains("scale"))
    }

    /** A touch of [count] fingers at the same height, each [half] apart from the middle. */
    private fun pinch(time: Long, action: Int, count: Int, half: Float): MotionEvent {
        // Pointer ids equal their indexes, 0 to count-1, and every pointer is a finger.
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        // Finger 0 sits half to the left of x=200 and every other finger half to the right, all at
        // y=200.
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = 200f + if (it == 0) -half else half; y = 200f } }
        // downTime is 10 ms before the event time; precision is 1 on both axes, with no meta,
        // button, device, edge, source or flag bits.
        return MotionEvent.obtain(time - 10, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }
}
