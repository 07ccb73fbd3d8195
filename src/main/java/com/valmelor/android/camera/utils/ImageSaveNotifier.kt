/*
 * Announces a saved image to the system media scanner by its path.
 */
package com.valmelor.android.camera.utils

import android.content.Context
import android.media.MediaScannerConnection

object ImageSaveNotifier {
    /** Tells the media scanner of the new file, so that galleries show it. */
    fun notifyImageSaved(context: Context, path: String) {
        // The scan runs in the background; with no MIME types it infers the type, and nothing
        // reports when it is done.
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }
}
