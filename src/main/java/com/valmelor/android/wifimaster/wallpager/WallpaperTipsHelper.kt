package com.valmelor.android.wifimaster.wallpager

import android.content.Context
import com.valmelor.android.base_api_keep.R
import com.valmelor.android.wifimaster.utils.FingerTipsDialog

class WallpaperTipsHelper() {

    private fun showFingerTips(context: Context) {
        // Each call to start builds and shows a new dialog with the dialog style, going through
        // onPrepare.
        val dialog = FingerTipsDialog(context, R.style.dialog)
        dialog.show()
    }

    fun start(context: Context) {
        onPrepare(context)
    }

    private fun onPrepare(context: Context) {
        showFingerTips(context)
    }
}
