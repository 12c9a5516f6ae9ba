/*
 * A screen that sets its title text and closes itself when either the tv_close or the left_tv view
 * is tapped.
 */
package com.renvitia.inticaremr.ui.activity.main

import android.widget.TextView

import com.renvitia.inticaremr.R
import com.renvitia.inticaremr.lib.core.BaseActivity

class ThirdPageActivity: BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity__thrid_page

    }

    override fun setupViews() {
        findViewById<TextView>(R.id.title_tv).text="扫一扫"
    }

    /**
     * Both listeners only call finish(), which ends this activity without setting a result.
     */
    override fun initialized() {
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
        finish()
    }
        findViewById<TextView>(R.id.left_tv).setOnClickListener() {
           finish()
        }
    }

}
