/*
 * Stand-in for the view accessors that the kotlin-android-extensions plugin generated for layout
 * activity__shop (kotlinx.android.synthetic.main.activity__shop.*). The plugin no longer exists for
 * Kotlin 2.1; these are written by hand from the app's Kotlin callers (ShopFragment.kt).
 */
package kotlinx.android.synthetic.main.activity__shop

import android.view.View
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.renvitia.inticaremr.R

/**
 * The shop WebView in the fragment's view. Its type is left to inference from Class.cast, a
 * platform type like the plugin's: the fragment calls it directly while its view exists and with
 * ?. in onDestroy, when the view is gone and this is null.
 */
val Fragment.wv_shop
    get() = WebView::class.java.cast(view?.findViewById<View>(R.id.wv_shop))
