/*
 * Converts one camera frame to RGB in plain Kotlin, one pixel at a time. Each pixel reads its own
 * Y sample and the U and V samples shared by its 2x2 block, then all pixels go into the bitmap in
 * one call.
 */
package com.valmelor.android.camera.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.media.Image

/** Converts a YUV_420_888 camera image into an ARGB bitmap of the same size. */
class YuvToRgbConverter(context: Context) {

    fun convert(image: Image, output: Bitmap) {
        val (yPlane, uPlane, vPlane) = image.planes
        val width = image.width
        val height = image.height
        val pixels = IntArray(width * height)
        for (row in 0 until height) {
            for (col in 0 until width) {
                val y = yPlane.buffer.get(row * yPlane.rowStride + col * yPlane.pixelStride).toInt() and 0xff
                // Row and pixel strides turn coordinates into byte offsets. Chroma has half the
                // resolution both ways, so pixel (5,3) reads chroma entry (2,1), and subtracting
                // 128 centres U and V on zero.
                val u = (uPlane.buffer.get((row / 2) * uPlane.rowStride + (col / 2) * uPlane.pixelStride).toInt() and 0xff) - 128
                val v = (vPlane.buffer.get((row / 2) * vPlane.rowStride + (col / 2) * vPlane.pixelStride).toInt() and 0xff) - 128
                // Full-range BT.601 weights: Y=100, U=0, V=50 gives R=170, G=64, B=100.
                pixels[row * width + col] = Color.rgb(
                    clamp(y + 1.402f * v),
                    clamp(y - 0.344f * u - 0.714f * v),
                    clamp(y + 1.772f * u)
                )
            }
        }
        // output must be mutable and at least width by height, or setPixels throws.
        output.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    /**
     * Truncates toward zero before clamping, so 255.9 gives 255 and -3.7 gives -3 and then 0.
     */
    private fun clamp(value: Float) = value.toInt().coerceIn(0, 255)
}
