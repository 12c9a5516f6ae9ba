/*
 * Help screen: binds the back button and sets the title to the help text, leaving all other
 * content to the activity_ecghelp layout.
 */
package com.renvitia.inticaremr.ui.activity.ecg;

import android.view.View;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.lib.core.BaseActivity;

public class EcgHelpActivity extends BaseActivity
{
    TextView ecghelp_title;

    @Override
    protected void setupViews()
    {
        getView(R.id.left_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        ecghelp_title = (TextView)getView(R.id.title_tv);
        ecghelp_title.setText(R.string.text_help);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_ecghelp;
    }

    @Override
    protected void initialized()
    {

    }
}
