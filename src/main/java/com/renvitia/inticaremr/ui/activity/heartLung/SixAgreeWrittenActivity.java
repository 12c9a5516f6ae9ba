/*
 * Activity with every BaseActivity hook left empty and a layout id of 0, so it supplies no layout
 * or views of its own.
 */
package com.renvitia.inticaremr.ui.activity.heartLung;

import com.renvitia.inticaremr.lib.core.BaseActivity;

public class SixAgreeWrittenActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void setupViews() {

    }
}
