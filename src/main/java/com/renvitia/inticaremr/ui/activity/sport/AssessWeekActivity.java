/*
 * Screen that inflates activity_assessweek and looks up its RefreshListView; initialized does
 * nothing, so this screen gives the list no adapter or data.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.ui.view.RefreshListView;

public class AssessWeekActivity extends BaseActivity {

    RefreshListView assessweek_list;

    @Override
    protected void setupViews() {
        assessweek_list = (RefreshListView) getView(R.id.assessweek_list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_assessweek;
    }

    @Override
    protected void initialized() {

    }
}
