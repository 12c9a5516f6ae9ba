/*
 * Lets the user pick gallery images or take a photo, then either returns the picks or sends one
 * image through CropActivity and passes its result back. initialized reads the "total" and "type"
 * extras and fills list from a MediaStore image query. It then hands that list to AlbumAdapter,
 * which writes selections into resultList and albumUri and sets cameraUri before it starts the
 * camera. The next button and onActivityResult branch on type: 0 and 3 return the selection list,
 * 3 also returns a camera shot uncropped, and every other type goes through the CROP request.
 */
package com.renvitia.inticaremr.ui.activity.web

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.renvitia.inticaremr.R
import com.renvitia.inticaremr.bean.AlbumBean
import com.renvitia.inticaremr.lib.core.BaseActivity
import com.renvitia.inticaremr.ui.activity.mine.CropActivity
import com.renvitia.inticaremr.ui.adapter.AlbumAdapter

import kotlinx.android.synthetic.main.activity_album.*

import java.io.File
import java.util.ArrayList

class AlbumActivity : BaseActivity() {
	override fun getLayoutId(): Int {
		return R.layout.activity_album
	}

	/**
	 * For types 1, 2 and 3 the first entry is a camera tile with the marker path "idCard".
	 * AlbumAdapter checks for that marker to start the camera instead of toggling a selection.
	 */
	private var list: ArrayList<AlbumBean> = ArrayList()
	/**
	 * Filled by AlbumAdapter: content URI strings on Android Q and later, file paths before Q.
	 */
	var resultList: ArrayList<String> = ArrayList()
	var total = 0
	var type = 0
	val CAMER = 111
	val CROP = 222
	var cameraUri: Uri? = null
	/**
	 * Where the camera writes on pre-Q devices; after a capture it is also sent to CropActivity as
	 * "result".
	 */
	val path = Environment.getExternalStorageDirectory().absolutePath + "/idCard.jpg"
	/**
	 * Holds the most recently selected image on Q and later; the crop branch sends only this one.
	 */
	var albumUri: Uri? = null

	override fun setupViews() {
		right_tv.text = "下一步"
		right_tv.setTextColor(Color.rgb(0x11, 0xa2, 0xff))
		right_tv.visibility = View.GONE
		// The button is only visible while at least one item is selected, so resultList[0] exists
		// in the crop branch.
		right_tv.setOnClickListener {
			if (type == 0 || type == 3) {
				val intent = Intent()
				val bundle = Bundle()
				bundle.putStringArrayList("ALBUM", resultList)
				intent.putExtra("ALBUM", bundle)
				setResult(Activity.RESULT_OK, intent)
				finish()
			} else {
				val intent = Intent(this, CropActivity::class.java)
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					intent.data = albumUri
				} else{
					intent.putExtra("result", resultList[0].toString())
				}
				intent.putExtra("type", type)
				startActivityForResult(intent, CROP)
			}
		}
		left_img.setOnClickListener { finish() }
	}

	override fun initialized() {
		// With no extras this means one image and type -1, so there is no camera tile and the next
		// button goes to crop.
		total = intent.getIntExtra("total", 1)
		type = intent.getIntExtra("type", -1)
		// Placeholder entry shown as the camera tile
		if (type == 1 || type == 2 || type == 3) {
			list.add(AlbumBean("idCard", false, null))
		}
		val cursor = this.contentResolver.query(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
			null
		)
		while (cursor?.moveToNext()!!) {
			val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
			val albumBean = AlbumBean(path, false, null)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// On Q and later the row _ID is appended to the external images URI, so id 42
				// gives that URI ending in /42. Loading and cropping then use this URI rather than
				// the DATA path.
				val id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
				albumBean.uri = ContentUris.withAppendedId(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					id.toLong()
				)
			}
			list.add(albumBean)
		}
		rv_list.layoutManager = GridLayoutManager(this, 4)
		rv_list.adapter = AlbumAdapter(this, list, total)
	}

	/**
	 * On Q and later this inserts an empty MediaStore row, external if storage is mounted and
	 * internal otherwise, and ignores file. On N to P it returns a FileProvider URI, so file must
	 * not be null; earlier versions use a plain file URI.
	 */
	fun getFileUri(file: File?): Uri? {
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
				this.contentResolver.insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					ContentValues()
				)
			} else {
				this.contentResolver.insert(
					MediaStore.Images.Media.INTERNAL_CONTENT_URI,
					ContentValues()
				)
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			FileProvider.getUriForFile(this, "com.renvitia.inticaremr.provider", file!!)
		} else {
			Uri.fromFile(file)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Any result other than RESULT_OK is ignored and the activity stays open.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CROP) {
				val intent = Intent()
				intent.data = data?.data
				// The "tag" value from the crop result is forwarded, and false is used when it is
				// absent.
				intent.putExtra("tag", data?.getBooleanExtra("tag", false))
				setResult(Activity.RESULT_OK, intent)
				finish()
			} else if (requestCode == CAMER) {
				if (type == 3) {
					val intent = Intent()
					intent.data = cameraUri
					setResult(Activity.RESULT_OK, intent)
					finish()
				} else {
					val intent = Intent(this, CropActivity::class.java)
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						intent.data = cameraUri
					} else{
						intent.putExtra("result", path)
					}
					intent.putExtra("type", type)
					startActivityForResult(intent, CROP)
				}
			}
		}
	}
}
