/*
 * A plain ImageView that layouts can inflate through its (context, attrs) constructor.
 */
package com.valmelor.android.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class FocusImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)
