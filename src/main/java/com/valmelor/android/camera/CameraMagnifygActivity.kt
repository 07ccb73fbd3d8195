/*
 * A full-screen CameraX screen that shows a live preview, saves still photos under the public DCIM
 * folder, runs an optional frame-analysis stream, and offers flash cycling, front/back switching,
 * screen brightness and linear zoom sliders. onCreate wires the views and listeners, then starts
 * the camera, asks for permissions, or finishes, depending on a stored preferences flag.
 * startCamera is the one place that binds the preview, capture and analysis use cases to the
 * lifecycle. Flash and lens changes take effect only because their handlers call it again. Each
 * bind refreshes cameraControl and cameraInfo, which the zoom slider reads, while the album
 * button's thumbnail is refreshed on resume and after each saved photo.
 */
package com.valmelor.android.camera

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valmelor.android.camera.utils.ImageFileStore
import com.valmelor.android.camera.utils.ImageSaveNotifier
import com.valmelor.android.camera.utils.YuvToRgbConverter
import com.valmelor.android.camera.view.CameraXPreviewViewTouchListener
import com.valmelor.android.camera.view.FocusImageView
import com.valmelor.android.common.CommonStringDecoder
import com.valmelor.android.common.R
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraMagnifygActivity : AppCompatActivity() {

    private var lightZoomSeekBar: SeekBar? = null
    private var linearZoomSeekBar: SeekBar? = null
    private var focusView: FocusImageView? = null
    private var cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    /**
     * Read only when startCamera builds ImageCapture, so a new value needs a rebind before the
     * next capture uses it.
     */
    private var flashMode = ImageCapture.FLASH_MODE_OFF
    /**
     * Stays null until the first successful bind; until then takePhoto returns without doing
     * anything.
     */
    private var imageCapture: ImageCapture? = null
    private var previewView: PreviewView? = null
    /**
     * Replaced on every bind; the zoom slider calls through a safe call, so slider moves before
     * the first bind have no effect.
     */
    private var cameraControl: CameraControl? = null
    private var cameraInfo: CameraInfo? = null
    /**
     * Created in onCreate and shut down in onDestroy.
     */
    private lateinit var executor: ExecutorService
    private lateinit var yuvConverter: YuvToRgbConverter
    /**
     * Allocated on the first analyzed frame, sized to that frame, then reused as the conversion
     * target for later frames.
     */
    private lateinit var bitmap: Bitmap
    /**
     * Gates the analyzer; while false, every frame is closed unprocessed so CameraX can deliver
     * the next one.
     */
    private var isAnalyzing = false
    private var photoViewButton: ImageButton? = null

    /**
     * Preferences key for a flag that records that the permission dialog has already been answered
     * once.
     */
    private val permissionKey =
        CommonStringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )

    companion object {
        // Matched in onRequestPermissionsResult to recognise the answer to this activity's own
        // request.
        private const val PERMISSION_REQUEST_CODE = 10
        private val REQUIRED_PERMISSIONS = arrayOf<String>(
        )
        private val TAG = CommonStringDecoder.decode(
            byteArrayOf(),
            byteArrayOf()
        )
        // Window brightness in the 0..1 range applied at startup; the brightness slider is set to
        // 0.5 * 255 = 127.5, truncated to 127.
        const val DEFAULT_BRIGHTNESS = 0.5f
        // Divisor that maps brightness slider progress to window brightness, for example progress
        // 200 gives 200 / 255 ≈ 0.784.
        const val MAX_BRIGHTNESS_VALUE = 255.0
        const val ZERO = 0.0

        const val ONE = 1.0
        // Divisor that maps zoom slider progress to CameraX linear zoom in 0..1, for example
        // progress 50 gives 0.5.
        const val MAX_ZOOM_PROGRESS = 100.0

    }

    /**
     * Fetches the camera provider asynchronously; the listener runs on the main thread and builds
     * new use cases each time, so repeated calls pick up the current flashMode and cameraSelector.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()

            val preview = Preview.Builder().build().apply {
                setSurfaceProvider(previewView?.surfaceProvider)
            }

            imageCapture = ImageCapture.Builder()
                .setFlashMode(flashMode)
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .build()

            // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is still busy, so a
            // slow analyzer lags by at most one frame instead of building a queue.
            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also {
                    it.setAnalyzer(
                        ContextCompat.getMainExecutor(this)
                    ) { image ->
                        if (isAnalyzing) {
                            analyzeImage(image)
                        } else {
                            // Each ImageProxy must be closed, or the analysis stream stops
                            // delivering frames.
                            image.close()
                        }
                    }
                }


            try {
                // Unbinding first lets calls from the flash and switch handlers replace the
                // earlier use cases instead of stacking onto them.
                cameraProvider.unbindAll()
                val camera = cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, imageCapture, imageAnalyzer
                )

                // Each bind returns a new Camera, so the handles are copied again for the zoom
                // slider and other callers.
                cameraControl = camera.cameraControl
                cameraInfo = camera.cameraInfo
                // The touch listener is reinstalled after every successful bind.
                setupTouchListener()
            } catch (exc: Exception) {
                // Binding failures are logged and not rethrown.
                Log.e(TAG,
                    CommonStringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()),
                    exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun getScreenBrightness(): Float =
        this.window.attributes.screenBrightness

    /**
     * The attributes object is assigned back to the window, because changing the copy alone does
     * not apply the brightness.
     */
    private fun setScreenBrightness(brightness: Float) {
        val lp = this.window.attributes
        lp.screenBrightness = brightness
        this.window.attributes = lp
    }

    @SuppressLint("UnsafeExperimentalUsageError", "WrongViewCast", "UnsafeOptInUsageError")
    private fun analyzeImage(image: ImageProxy) {
        if (!::bitmap.isInitialized) {
            rotationDegrees = image.imageInfo.rotationDegrees
            CommonStringDecoder.decode(
                byteArrayOf(),
                byteArrayOf())
            CommonStringDecoder.decode(
                byteArrayOf(),
                byteArrayOf()) + rotationDegrees
            bitmap = Bitmap.createBitmap(
                image.width, image.height, Bitmap.Config.ARGB_8888
            )
        }


        // use closes the proxy once conversion ends, even if convert throws; image.image!! throws
        // if the proxy carries no underlying Image.
        image.use {
            yuvConverter.convert(
                image.image!!,
                bitmap)
        }

        val boxPrediction: View = findViewById(R.id.box_prediction)
        // A null layoutParams raises the NullPointerException below, while params of another type
        // fail the cast; the values are pixels, placing a 400 x 500 box 30 from the left and 20
        // from the top.
        val params = boxPrediction.layoutParams as ViewGroup.MarginLayoutParams?
            ?: throw NullPointerException(
                CommonStringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf()))
        params.topMargin = 20
        params.leftMargin = 30
        params.width = 400
        params.height = 500
    }

    /**
     * all is true only when every entry in REQUIRED_PERMISSIONS is granted.
     */
    private fun hasAllPermissions() = REQUIRED_PERMISSIONS.all { permission ->
        ContextCompat.checkSelfPermission(
            baseContext,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Taken from the first analyzed frame only.
     */
    private var rotationDegrees = 0

    /**
     * Saves one full-quality JPEG-style capture into a subfolder of DCIM, named with the current
     * millisecond time and a suffix, then notifies the system and shows the result as the album
     * thumbnail.
     */
    private fun takePhoto() {
        val imageCapture = imageCapture ?: return

        val photoFile = File(
            "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)}" +
                    "${File.separator}${CommonStringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf())}",
            "${System.currentTimeMillis()}${CommonStringDecoder.decode(
                byteArrayOf(),
                byteArrayOf())}")

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        // Callbacks run on the main executor, so onImageSaved may update views directly.
        imageCapture.takePicture(
            outputOptions, ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                // Capture failures are only logged; no file or thumbnail is produced.
                override fun onError(exc: ImageCaptureException) {
                    Log.e(
                        CommonStringDecoder.decode(
                            byteArrayOf(),
                            byteArrayOf()),
                        CommonStringDecoder.decode(
                            byteArrayOf(),
                            byteArrayOf()) + exc.message,
                        exc)
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    val savedUri = Uri.fromFile(photoFile)
                    CommonStringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf())
                    CommonStringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()) + savedUri

                    // The saved file is announced through ImageSaveNotifier before the thumbnail
                    // loads.
                    ImageSaveNotifier.notifyImageSaved(
                        this@CameraMagnifygActivity, photoFile.absolutePath
                    )

                    Glide.with(this@CameraMagnifygActivity)
                        .load(savedUri)
                        .apply(RequestOptions.circleCropTransform())
                        .into(photoViewButton!!)
                }
            }
        )
    }

    private fun setupTouchListener() {
        val touchListener = CameraXPreviewViewTouchListener(this)

        touchListener.setCallback(object :
            CameraXPreviewViewTouchListener.TouchCallback {
            // Of the four callbacks, only this one has a body.
            override fun onSingleTap(x: Float, y: Float) {
                CommonStringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf())
                CommonStringDecoder.decode(
                    byteArrayOf(),
                    byteArrayOf())
            }

            override fun onDoubleTap(x: Float, y: Float) {
            }

            override fun onScroll(distanceX: Float, distanceY: Float) {
            }

            override fun onScale(scaleFactor: Float) {
            }
        })
        previewView?.setOnTouchListener(touchListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the status bar so the preview fills the screen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Must precede every findViewById call below.
        setContentView(R.layout.activity_camera_main)

        linearZoomSeekBar = findViewById(R.id.linear_zoom)
        lightZoomSeekBar = findViewById(R.id.light_zoom)
        previewView = findViewById(R.id.viewFinder)

        // 亮度控制
        lightZoomSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Maps progress to brightness, for example progress 127 gives 127 / 255 ≈ 0.498.
                setScreenBrightness((progress / MAX_BRIGHTNESS_VALUE).toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // 进度控制
        linearZoomSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val zoomValue = (progress / MAX_ZOOM_PROGRESS).toFloat()
                Log.e(
                    CommonStringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()),
                    CommonStringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()) +
                            progress + CommonStringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()) +
                            zoomValue + CommonStringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()) +
                            cameraControl)
                // Ignored until a camera is bound, because cameraControl is still null.
                cameraControl?.setLinearZoom(zoomValue)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        findViewById<View>(R.id.back)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackClicked(this@CameraMagnifygActivity, v)
            }
        })

        // SeekBar listeners fire only when progress actually changes, so these assignments trigger
        // their listeners only if the layout's starting values differ.
        linearZoomSeekBar?.progress = ZERO.toInt()
        setScreenBrightness(DEFAULT_BRIGHTNESS)
        // If this changes the slider, its listener overrides the 0.5 just set with 127 / 255 ≈
        // 0.498.
        lightZoomSeekBar?.progress = ((DEFAULT_BRIGHTNESS * MAX_BRIGHTNESS_VALUE).toInt())


        focusView = findViewById<FocusImageView>(R.id.focus_view)
        // SPUtils returns false when the key is absent, so the first launch always takes the
        // request branch when permissions are missing.
        val dismissPermission = SPUtils.getInstance().getBoolean(permissionKey)
        if (hasAllPermissions()) {
            startCamera()
        } else {
            // The dialog is shown only once per install; after that, missing permissions lead to a
            // toast and finish.
            if (!dismissPermission) {
                ActivityCompat.requestPermissions(
                    this, REQUIRED_PERMISSIONS, PERMISSION_REQUEST_CODE)
            } else {
                Toast.makeText(
                    this,
                    CommonStringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()),
                    Toast.LENGTH_SHORT).show()
                finish()
            }
        }

        findViewById<ImageButton>(R.id.camera_capture_button).setOnClickListener {
            onCaptureClicked(this, it)
        }
        // Runs even when finish was called above, because finish does not end onCreate.
        executor = Executors.newSingleThreadExecutor()
        yuvConverter = YuvToRgbConverter(this)
        findViewById<ImageButton>(R.id.camera_switch_button).setOnClickListener {
            onSwitchCameraClicked(this, it)
        }

        photoViewButton = findViewById<ImageButton>(R.id.photo_view_button)
        photoViewButton?.setOnClickListener {
            onAlbumClicked(this, it)
        }

        findViewById<ImageButton>(R.id.flash_switch_button).setOnClickListener {
            onFlashClicked(this, it)
        }


    }

    private fun onAlbumClicked(
        cameraViewActivity: CameraMagnifygActivity,
        v: View?,
    ) {
        cameraViewActivity.startActivity(
            Intent(
                cameraViewActivity, AlbumActivity::class.java)
        )
    }

    private fun onFlashClicked(
        cameraViewActivity: CameraMagnifygActivity,
        v: View?,
    ) {
        // The flash cycles OFF to ON to AUTO to OFF, and the button icon is updated to match the
        // new mode.
        when (cameraViewActivity.flashMode) {
            ImageCapture.FLASH_MODE_AUTO -> {
                cameraViewActivity.flashMode = ImageCapture.FLASH_MODE_OFF
                cameraViewActivity.findViewById<ImageButton>(R.id.flash_switch_button)
                    .setImageResource(R.drawable.stop_flash)
            }

            ImageCapture.FLASH_MODE_ON -> {
                cameraViewActivity.flashMode = ImageCapture.FLASH_MODE_AUTO
                cameraViewActivity.findViewById<ImageButton>(R.id.flash_switch_button)
                    .setImageResource(R.drawable.auto_flash)
            }

            ImageCapture.FLASH_MODE_OFF -> {

                cameraViewActivity.flashMode = ImageCapture.FLASH_MODE_ON
                cameraViewActivity.findViewById<ImageButton>(R.id.flash_switch_button)
                    .setImageResource(R.drawable.open_flash)
            }
        }

        // ImageCapture fixes its flash mode at build time, so the camera is rebound to apply the
        // change.
        cameraViewActivity.startCamera()
    }

    private fun onBackClicked(
        cameraViewActivity: CameraMagnifygActivity,
        v: View?,
    ) {
        cameraViewActivity.finish()
    }

    private fun onSwitchCameraClicked(
        cameraViewActivity: CameraMagnifygActivity,
        v: View?,
    ) {
        // Front switches to back, and any other selector switches to front, followed by a rebind.
        cameraViewActivity.cameraSelector = if (CameraSelector.DEFAULT_FRONT_CAMERA ==
            cameraViewActivity.cameraSelector
        ) CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA
        cameraViewActivity.startCamera()
    }

    private fun onCaptureClicked(
        cameraViewActivity: CameraMagnifygActivity,
        v: View?,
    ) {
        cameraViewActivity.takePhoto()
    }


    override fun onDestroy() {
        super.onDestroy()
        // executor is created in onCreate, which has always run before onDestroy.
        executor.shutdown()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The flag is stored whatever the user chose, so later launches with permissions still
        // missing finish instead of asking again.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            SPUtils.getInstance().put(permissionKey, true)
            if (hasAllPermissions()) {
                startCamera()
            } else {
                Toast.makeText(this,
                    CommonStringDecoder.decode(
                        byteArrayOf(),
                        byteArrayOf()),
                    Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Reloads the thumbnail each time the screen returns, for example after the album activity. It
     * uses the last entry from ImageFileStore.listImages over the DCIM path, or a placeholder icon
     * when that list is empty.
     */
    override fun onResume() {
        super.onResume()
        val images = ImageFileStore.listImages(
            PathUtils.getExternalDcimPath())
        if (images.isNotEmpty()) {
            Glide.with(this)
                .load(images[images.size - 1])
                .apply(RequestOptions.circleCropTransform())
                .into(photoViewButton!!)
        } else {
            Glide.with(this)
                .load(R.drawable.camera_ic_photo)
                .apply(RequestOptions.circleCropTransform())
                .into(photoViewButton!!)
        }
    }
}
