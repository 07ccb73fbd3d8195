// Stand-in for CameraX's PreviewView: a plain FrameLayout, as no camera frames come here.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Supplies no surface, unlike CameraX's PreviewView.
     */
    val surfaceProvider = object : Preview.SurfaceProvider {}
}
