/*
 * Drives the album screen against real files in a mounted DCIM folder. Photos are created with
 * rising modification times, and the album is opened with the intent the camera's album button
 * sends. The tests then fling, delete, pause or resume, and judge the result by which files remain
 * on disk and by toasts and finishing.
 */
package com.valmelor.android.camera

import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.valmelor.android.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AlbumActivityTest {
    private lateinit var dcim: File

    @Before
    fun mountDcim() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).apply { mkdirs() }
    }

    /**
     * File i gets modification time (i+1) x 1,000,000 ms, so a, b and c always run oldest to
     * newest.
     */
    private fun photos(vararg names: String) = names.forEachIndexed { i, name ->
        File(dcim, name).apply { writeText(name) }.setLastModified(1_000_000L * (i + 1))
    }

    /** Opens the album as the camera screen's album button does. */
    private fun albumController(): ActivityController<AlbumActivity> {
        val camera = Robolectric.buildActivity(CameraMagnifygActivity::class.java).setup().get()
        camera.findViewById<View>(R.id.photo_view_button).performClick()
        // Starts the album from the intent the camera screen actually sent, so whatever it carries
        // reaches the album.
        return Robolectric.buildActivity(AlbumActivity::class.java, shadowOf(camera).nextStartedActivity).setup()
    }

    private fun openAlbum() = albumController().get()

    private fun AlbumActivity.fling(fromX: Float, toX: Float) {
        // A horizontal swipe at y=200 over 20 ms: DOWN, a midpoint MOVE, then UP; fling(300f, 20f)
        // moves leftward.
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200f, 0))
        dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200f, 0))
        dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 200f, 0))
    }

    private fun AlbumActivity.delete() {
        findViewById<View>(R.id.delete_btn).performClick()
        // Idles the main looper so work posted by the delete, such as reloading or finishing, has
        // run before any check.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sorted names of the files still in DCIM, so the order does not depend on listing.
     */
    private fun left() = dcim.list()!!.sorted()

    @Test
    fun flingLeftThenDeleteRemovesTheNextPhoto() {
        photos("a", "b", "c")
        openAlbum().run { fling(300f, 20f); delete() }
        // The album starts on a, and one left fling moves to b, so b is the file deleted.
        assertEquals(listOf("a", "c"), left())
    }

    @Test
    fun flingRightStopsAtTheFirstPhoto() {
        photos("a", "b", "c")
        openAlbum().run { fling(20f, 300f); delete() }
        // A right fling on the first photo stays on a, so a is deleted.
        assertEquals(listOf("b", "c"), left())
    }

    @Test
    fun resumingAfterPhotosWereRemovedShowsOneThatIsLeft() {
        photos("a", "b", "c")
        val album = albumController()
        // Two left flings reach c before the pause.
        album.get().run { fling(300f, 20f); fling(300f, 20f) }
        album.pause()
        File(dcim, "b").delete()
        File(dcim, "c").delete()
        // b and c vanished while paused; on resume the album must fall back to a, so deleting it
        // empties the folder.
        album.resume().get().delete()
        assertEquals(emptyList<String>(), left())
    }

    @Test
    fun noPhotoToastsAndCloses() {
        // An empty DCIM makes the album show one toast and finish during start-up.
        assertTrue(openAlbum().isFinishing)
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun deletingTheLastPhotoToastsAndCloses() {
        photos("a")
        val album = openAlbum().apply { delete() }
        assertEquals(emptyList<String>(), left())
        // Deleting the only photo also shows one toast and finishes.
        assertTrue(album.isFinishing)
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
