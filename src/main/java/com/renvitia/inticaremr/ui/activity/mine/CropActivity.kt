/*
 * Shows an image passed in by intent inside a ClipViewLayout and hands an image uri back to the
 * caller. initialized reads the source uri into the uri field and loads it into the clip view,
 * while setupViews wires the buttons. Tapping right_tv returns the source uri unchanged when tag
 * is set. Otherwise it saves the clipped bitmap as a JPEG in the cache directory and returns that
 * file's uri. Both paths set RESULT_OK with the uri as data and tag as a boolean extra. The type
 * extra only picks the header image and prompt text.
 */
package com.renvitia.inticaremr.ui.activity.mine

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renvitia.inticaremr.R
import com.renvitia.inticaremr.lib.core.BaseActivity
import com.renvitia.inticaremr.ui.view.ClipViewLayout

import java.io.File

class CropActivity :BaseActivity() {
    /**
     * Toggled by ll_yt; when set, the original uri is returned without cropping
     */
    var tag:Boolean=false
    /**
     * Source image uri set in initialized; it is returned as is when tag is true, and may stay
     * null if the intent carries no data.
     */
    var uri:Uri?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_crop
    }

    override fun setupViews() {
        // A missing type extra defaults to 1, so the portrait-side prompt is the default.
        if (intent.getIntExtra("type", 1) == 1) {
            findViewById<ImageView>(R.id.img_header).setImageResource(R.mipmap.header_img)
            findViewById<TextView>(R.id.tv_b1).text = "请上传人像面"
        } else {
            findViewById<ImageView>(R.id.img_header).setImageResource(R.mipmap.symbol)
            findViewById<TextView>(R.id.tv_b1).text = "请上传国徽面"
        }
        findViewById<ImageView>(R.id.left_img).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.title_tv).text = "上传身份证"
        findViewById<TextView>(R.id.right_tv).text = "完成"
        findViewById<TextView>(R.id.right_tv).setTextColor(Color.rgb(39, 170, 255))
        findViewById<TextView>(R.id.right_tv).setOnClickListener {
            if (tag) {
                val rulIntent = Intent()
                rulIntent.setData(uri)
                rulIntent.putExtra("tag", tag)
                setResult(RESULT_OK, rulIntent)
                finish()
            } else {
                generateUriAndReturn()
            }
        }

        findViewById<LinearLayout>(R.id.ll_yt).setOnClickListener {
            if (tag) {
                tag = false;
                findViewById<ImageView>(R.id.img_true).setImageResource(R.mipmap.circle_false)
            } else {
                tag = true;
                findViewById<ImageView>(R.id.img_true).setImageResource(R.mipmap.circle_true)
            }
        }
    }



    override fun initialized() {
        var temporaryUri: Uri? = null
        // From API 29 the source always comes from intent data. Below that, a result path extra
        // takes priority and intent data is only the fallback.
        if (Build.VERSION.SDK_INT >= 29){
            temporaryUri = intent.data
        } else {
            val path = intent.getStringExtra("result")
            if (path != null) {
                Log.d("PPPP", "crop:"+Uri.fromFile(File(path)).toString())
                temporaryUri = Uri.fromFile(File(path))
            } else {
                Log.d("initialized", intent.data.toString())
                temporaryUri = intent.data
            }
        }
        this.uri= temporaryUri
        findViewById<ClipViewLayout>(R.id.clipView).setImageSrc(uri)
    }


    private fun generateUriAndReturn() {
        val resultBmp = findViewById<ClipViewLayout>(R.id.clipView).clip()
        // The millisecond timestamp gives each crop its own file name, so earlier crops are not
        // overwritten unless two are made in the same millisecond.
        val output = File(cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
        // The stream opened for the file uri writes straight into the cache file, and use closes
        // it after JPEG compression at quality 90.
        Uri.fromFile(output)?.also { uri ->
            contentResolver.openOutputStream(uri)!!.use { outputStream ->
                resultBmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
            }
            val rulIntent = Intent()
            rulIntent.setData(uri)
            rulIntent.putExtra("tag", tag)
            setResult(RESULT_OK, rulIntent)
            finish()
        }
    }


}
