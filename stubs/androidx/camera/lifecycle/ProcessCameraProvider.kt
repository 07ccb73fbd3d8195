// Stand-in for CameraX's ProcessCameraProvider: the camera is a device, and CameraX is not served
// here. It keeps what was bound last so that the app's binding can be seen.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    var selector: CameraSelector? = null
        private set
    var useCases: List<UseCase> = emptyList()
        private set
    var camera: Camera? = null
        private set

    fun unbindAll() {
        selector = null
        useCases = emptyList()
        camera = null
    }

    /**
     * Ignores the owner, unlike CameraX, which starts and stops the use cases with its lifecycle.
     */
    fun bindToLifecycle(owner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?): Camera {
        selector = cameraSelector
        this.useCases = useCases.filterNotNull()
        return Camera(CameraControl(), CameraInfo()).also { camera = it }
    }

    companion object {
        private val provider = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(provider) }
    }
}
