/*
 * Binds the album grid for AlbumActivity and tracks how many images are selected, up to total.
 * Each cell shows either a camera icon for the "idCard" marker entry or the image, loaded by URI
 * on Q and later and by file path before. Tapping the camera tile starts a capture into the
 * activity's cameraUri. Tapping an image calls setOptions, which toggles the bean's option flag,
 * updates the activity's resultList and albumUri, and shows or hides the next button.
 */
package com.renvitia.inticaremr.ui.adapter

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.renvitia.inticaremr.R
import com.renvitia.inticaremr.bean.AlbumBean
import com.renvitia.inticaremr.lib.util.Utils
import com.renvitia.inticaremr.ui.activity.web.AlbumActivity

import kotlinx.android.synthetic.main.activity_album.*

import java.io.File
import java.util.ArrayList

class AlbumAdapter(var context: AlbumActivity, var list: ArrayList<AlbumBean>, val total: Int) :
	RecyclerView.Adapter<AlbumAdapter.ViewHolder>() {
	/**
	 * Kept in step with the size of resultList and held between 0 and total.
	 */
	private var number = 0

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
		ViewHolder(LayoutInflater.from(context).inflate(R.layout.album_item, parent, false))

	override fun getItemCount(): Int = list.size


	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		// Drawn from the stored flag so that a recycled view shows the correct selection state.
		if (list[position].option) {
			holder.option?.setImageBitmap(
				BitmapFactory.decodeResource(
					context.resources,
					R.mipmap.circle_true
				)
			)
		} else {
			holder.option?.setImageBitmap(
				BitmapFactory.decodeResource(
					context.resources,
					R.mipmap.circle_false
				)
			)
		}

		holder.picture?.setOnClickListener {
			if (list[position].path == "idCard") {
				val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				val file = File(context.path)
				// Stored on the activity before launching so that onActivityResult can read it
				// when the CAMER result arrives.
				context.cameraUri = context.getFileUri(file)
				intent.putExtra(MediaStore.EXTRA_OUTPUT, context.cameraUri)
				context.startActivityForResult(intent, context.CAMER)
			} else {
				setOptions(holder, position)
			}
		}
		Log.d("AlbumAdapter", "path:${list[position]}")
		if (list[position].path == "idCard") {
			holder.option?.visibility = View.GONE
			Glide.with(context).load(R.mipmap.camera).centerCrop().into(holder.picture)
		} else {
			holder.option?.visibility = View.VISIBLE
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				Glide.with(context).load(list[position].uri).centerCrop().into(holder.picture)
			} else {
				Glide.with(context).load(Uri.fromFile(File(list[position].path))).centerCrop()
					.into(holder.picture)
			}
		}
	}

	/**
	 * Deselecting removes the same key that selecting added, decrements number and hides the
	 * button when number reaches zero. Selecting is refused with a toast once number equals total;
	 * for example, with total 1 and one image already picked, a second tap on another image only
	 * shows the toast.
	 */
	private fun setOptions(holder: ViewHolder, position: Int) {
		if (list[position].option) {
			if (number != 0) {
				holder.option?.setImageBitmap(
					BitmapFactory.decodeResource(
						context.resources,
						R.mipmap.circle_false
					)
				)
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					context.resultList.remove(list[position].uri.toString())
					context.albumUri = null
				} else {
					context.resultList.remove(list[position].path)
				}
				number--
				list[position].option = false
				if (number == 0) {
					context.right_tv.visibility = View.GONE
				}
			}
		} else {
			if (number == total) {
				Utils.showToast(context.applicationContext, "最多只能添加${total}张图片", 0)
			} else {
				holder.option?.setImageBitmap(
					BitmapFactory.decodeResource(
						context.resources,
						R.mipmap.circle_true
					)
				)
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					context.resultList.add(list[position].uri.toString())
					// The latest pick replaces albumUri, which AlbumActivity sends to crop on Q
					// and later.
					context.albumUri = list[position].uri
				} else {
					context.resultList.add(list[position].path)
				}
				list[position].option = true
				number++
				context.right_tv.visibility = View.VISIBLE
			}

		}
	}

	class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		/**
		 * Nullable because findViewById can return null, which is why binding uses the ?. calls.
		 */
		var picture: ImageView? = itemView.findViewById(R.id.iv_picture)
		var option: ImageView? = itemView.findViewById(R.id.iv_option)
	}
}
