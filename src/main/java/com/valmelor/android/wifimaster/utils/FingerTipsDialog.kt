/*
 * Shows a tips dialog inflated from dialog_finger_tips_layout and stretched to the screen size.
 * Every constructor stores the context and then calls initView. The commit and cancel buttons both
 * just dismiss the dialog.
 */
package com.valmelor.android.wifimaster.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.valmelor.android.base_api_keep.R
import com.valmelor.android.common.ScreenUtils

class FingerTipsDialog : Dialog {
    constructor(context: Context) : super(context) {
        this.context = context
        initView()
    }

    /**
     * This property shadows Dialog's context inside the class. Its null initializer runs before
     * each constructor body, which then sets it, so initView never sees null here.
     */
    private var context: Context? = null

    @SuppressLint("MissingInflatedId")
    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_finger_tips_layout, null)
        setContentView(view)

        // 弹窗铺满屏幕
        val windowWidth = ScreenUtils.getScreenWidth(getContext())
        val windowHeight = ScreenUtils.getScreenHeight(getContext())

        val params = FrameLayout.LayoutParams(windowWidth, windowHeight)
        view.findViewById<FrameLayout>(R.id.dialog_finger_layout).layoutParams = params

        // The listeners pass the dialog in explicitly because the companion helpers have no dialog
        // instance of their own to dismiss.
        view.findViewById<TextView>(R.id.to_commit).setOnClickListener { v -> onCommit(this, v) }
        view.findViewById<TextView>(R.id.to_cancel).setOnClickListener { v -> onCancel(this, v) }

    }


    private companion object {

        private fun onCommit(dialog: FingerTipsDialog, v: View?) {
            dialog.dismiss()
        }

        private fun onCancel(dialog: FingerTipsDialog, v: View?) {
            dialog.dismiss()
        }
    }

    constructor(context: Context, themeResId:Int) : super(context,themeResId) {
        this.context = context
        initView()
    }

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
        this.context = context
        initView()
    }




}
