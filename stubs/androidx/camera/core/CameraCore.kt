// Stand-in for CameraX core (androidx.camera.core): the camera is a device, and CameraX is not
// served here. Only what CameraMagnifygActivity calls. A capture writes a JPEG of a blank frame;
// no preview or analysis frames ever come.
package androidx.camera.core

import android.graphics.Bitmap
import android.media.Image
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor

object AspectRatio {
    const val RATIO_4_3 = 0
}

class CameraSelector private constructor() {
    companion object {
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector()
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}

class CameraControl {
    /** The last value given to [setLinearZoom]. */
    var zoom = 0f
        private set

    /**
     * Stores any value and returns nothing, unlike CameraX, whose setLinearZoom returns a future
     * that fails for values outside 0 to 1.
     */
    fun setLinearZoom(linearZoom: Float) {
        zoom = linearZoom
    }
}

class CameraInfo

class Camera(val cameraControl: CameraControl, val cameraInfo: CameraInfo)

abstract class UseCase

class Preview private constructor() : UseCase() {
    interface SurfaceProvider

    /** No frames come, so nothing is drawn on the provider's surface. */
    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
    }

    class Builder {
        fun build() = Preview()
    }
}

class ImageCaptureException(message: String?, cause: Throwable?) : Exception(message, cause)

class ImageCapture private constructor(val flashMode: Int) : UseCase() {
    companion object {
        const val FLASH_MODE_AUTO = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
    }

    class Builder {
        private var flashMode = FLASH_MODE_OFF
        fun setFlashMode(mode: Int) = apply { flashMode = mode }
        fun setCaptureMode(mode: Int) = this
        fun build() = ImageCapture(flashMode)
    }

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(output: OutputFileResults)
        fun onError(exc: ImageCaptureException)
    }

    /**
     * Writes a blank 640x480 JPEG on the calling thread without any bound camera; CameraX captures
     * the camera's frame asynchronously.
     */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        try {
            val frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
            FileOutputStream(options.file).use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            executor.execute { callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file))) }
        } catch (e: IOException) {
            executor.execute { callback.onError(ImageCaptureException(e.message, e)) }
        }
    }
}

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy : AutoCloseable {
    val imageInfo: ImageInfo
    val width: Int
    val height: Int
    val image: Image?
}

class ImageAnalysis private constructor() : UseCase() {
    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    var analyzer: Analyzer? = null
        private set

    /**
     * Keeps the analyzer but ignores the executor and never calls it, while CameraX calls it on
     * that executor for each frame.
     */
    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.analyzer = analyzer
    }

    class Builder {
        fun setTargetAspectRatio(ratio: Int) = this
        fun setBackpressureStrategy(strategy: Int) = this
        fun build() = ImageAnalysis()
    }
}
