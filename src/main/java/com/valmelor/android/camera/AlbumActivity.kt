/*
 * Shows the images of a DCIM subfolder full-screen, one at a time, letting the user swipe between
 * them and delete the one shown. The list of paths and the current index are shared state.
 * onCreate and onResume refill the list through ImageFileStore, the fling listener moves the index
 * within bounds, and deletion removes both the file and its path. Touches reach the fling listener
 * only through onTouchEvent, which passes them to the detector built in onCreate. Each change of
 * index is followed by a Glide load into the image view.
 */
package com.valmelor.android.camera

import android.os.Bundle
import android.os.Environment
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.valmelor.android.common.CommonStringDecoder
import com.valmelor.android.common.R
import com.valmelor.android.camera.utils.ImageFileStore
import java.io.File

class AlbumActivity : AppCompatActivity() {

    private var imageView : ImageView?=null
    private var gestureDetector: GestureDetector?=null
    /**
     * Paths of the album's images, reloaded from disk in onCreate and onResume and shrunk by
     * deletion.
     */
    private var imagePaths: List<String> = listOf()
    /**
     * Position in imagePaths of the shown image, kept between 0 and size minus one while the list
     * is non-empty.
     */
    private var index: Int = 0
    private var deleteButton: ImageButton?=null


    private val gestureListener:GestureDetector.OnGestureListener = object :GestureDetector.SimpleOnGestureListener(){
        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // Swiping left shows the next image, swiping right the previous one
            val x = e1.x - e2.x
            // At either end the fling is consumed without moving, so the index stays in range;
            // with three images, index 2 stays 2 on a left swipe.
            if(x > 0){
                if(index == imagePaths.size -1)
                    return true
                index += 1
            }else if(x < 0){
                if(index == 0)
                    return true
                index -= 1
            }

            Glide.with(this@AlbumActivity).load(imagePaths[index]).into(imageView!!)

            return true
        }
    }

    private fun onDeleteClicked(v: View){
        val file = File(imagePaths[index])
        if(!file.delete())
            return
        // minus drops the first path equal to the deleted one.
        imagePaths = imagePaths.minus(imagePaths[index])
        if(imagePaths.isEmpty()) {
            Toast.makeText(this, CommonStringDecoder.decode(byteArrayOf(), byteArrayOf())
                , Toast.LENGTH_SHORT).show()
            finish()
        }
        else{
            // Steps back to the previous image; deleting at index 0 clamps to 0, which now holds
            // the former second image.
            index -= 1
            if(index < 0)
                index = 0
            Glide.with(this).load(imagePaths[index]).into(imageView!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_album)

        gestureDetector = GestureDetector(gestureListener)
        deleteButton = findViewById(R.id.delete_btn)
        imageView = findViewById(R.id.imageView)

        deleteButton?.setOnClickListener { onDeleteClicked(it) }

        // The folder searched is a subdirectory, named by the decoded text, of the public DCIM
        // directory.
        val albumPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM
        ).toString() + File.separator + CommonStringDecoder.decode(byteArrayOf(), byteArrayOf())

        imagePaths = ImageFileStore.listImages(albumPath)
        if(imagePaths.isEmpty()){
            Toast.makeText(this, CommonStringDecoder.decode(byteArrayOf(), byteArrayOf())
                , Toast.LENGTH_SHORT).show()
            finish()
        }
        else {
            Glide.with(this).load(imagePaths[index]).into(imageView!!)
        }
    }

    override fun onResume() {
        super.onResume()
        val albumPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM
        ).path + File.separator + CommonStringDecoder.decode(byteArrayOf(), byteArrayOf())

        imagePaths = ImageFileStore.listImages(albumPath)
        if(imagePaths.isNotEmpty()){
            // Files may have changed while the activity was paused, so the index is clamped: index
            // 4 with three paths becomes 2.
            if(index >= imagePaths.size)
                index = imagePaths.size - 1
            Glide.with(this).load(imagePaths[index]).into(imageView!!)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Relies on onCreate having built the detector before any touch arrives.
        return gestureDetector!!.onTouchEvent(event)
    }
}
