/*
 * Gives a folder's file paths in modification-time order, with the file name breaking ties between
 * equal times.
 */
package com.valmelor.android.camera.utils

import java.io.File

object ImageFileStore {
    /** The regular files in the folder at [path], oldest first; empty when there is no such folder. */
    fun listImages(path: String): List<String> =
        File(path).listFiles { file -> file.isFile }
            ?.sortedWith(compareBy({ it.lastModified() }, { it.name }))
            ?.map { it.path }
            ?: emptyList()
}
