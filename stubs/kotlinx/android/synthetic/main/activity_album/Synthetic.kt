/*
 * Stand-in for the view accessors that the kotlin-android-extensions plugin generated for layout
 * activity_album (kotlinx.android.synthetic.main.activity_album.*). The plugin no longer exists
 * for Kotlin 2.1; these are written by hand from the app's Kotlin callers (AlbumActivity.kt,
 * AlbumAdapter.kt), which use them on the album activity.
 */
package kotlinx.android.synthetic.main.activity_album

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvitia.inticaremr.R

val Activity.left_img: ImageView
    get() = findViewById<ImageView>(R.id.left_img)!!

val Activity.right_tv: TextView
    get() = findViewById<TextView>(R.id.right_tv)!!

val Activity.rv_list: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_list)!!
