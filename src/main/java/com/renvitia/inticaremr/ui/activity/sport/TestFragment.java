/*
 * Shows the sport menu with three entries: the heart-lung test, the sport introduction, and the
 * list of results. The first two open only for the main user; other users get a dialog instead. On
 * each resume, the fragment reloads the family id and main-user flag from the cache and asks the
 * server for the stress test list, whose size it shows as the record count.
 */
package com.renvitia.inticaremr.ui.activity.sport;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.result.AtressTestAddResult;
import com.renvitia.inticaremr.ui.activity.heartLung.SportHeartLungActivity;
import com.renvitia.inticaremr.ui.view.CustomDialog;

public class TestFragment extends Fragment {

    View view;

    LinearLayout to_sportheartlung, to_sportlist, to_uploadrecover;
    private boolean isMainuser;
    TextView sport_records_count;
    String familyId;

    /**
     * Never assigned in this class, so 0 is sent in the list request.
     */
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field so initView can look up its children.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_test, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before initView so the click handlers have a value before the first resume.
        isMainuser = CacheManager.getBoolean("IS_MAIN", true);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The family id and main-user flag are read again on every resume, so a user switch is
        // picked up when the screen comes back.
        familyId = CacheManager.getString("FAMILY_ID", "");
        isMainuser = CacheManager.getBoolean("IS_MAIN", true);

        // The count shown is the size of the list returned for this family id, with 0, 0 and type
        // as the other arguments.
        HttpUtils.getInstance().getStressTestList(new HttpCallBack<AtressTestAddResult>() {

            @Override
            public void onSuccess(AtressTestAddResult result) {
                sport_records_count.setText("" + result.getData().size());
            }
        }, familyId, 0, 0, type);
    }



    private void initView() {


        to_sportheartlung = view.findViewById(R.id.to_sportheartlung);
        sport_records_count = view.findViewById(R.id.sport_records_count);
        to_sportheartlung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-main users get a dialog whose confirm button only closes it.
                if (isMainuser) {
                    startActivity(new Intent(getActivity(), SportHeartLungActivity.class));
                } else {
                    final CustomDialog dialog = new CustomDialog(getActivity(), 0, 0, R.layout.dialog_not_mainuser_sport);
                    dialog.show();
                    dialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(v1 -> dialog.dismiss());
                }
            }
        });

        to_uploadrecover = view.findViewById(R.id.to_uploadrecover);
        to_uploadrecover.setOnClickListener(v -> {
            if(isMainuser){
                startActivity(new Intent(getActivity(), IntroduceSportActivity.class));
            }else {
                final CustomDialog dialog = new CustomDialog(getActivity(), 0, 0, R.layout.dialog_not_mainuser_sport);
                dialog.show();
                dialog.findViewById(R.id.dialog_confirm_confirm).setOnClickListener(v1 -> dialog.dismiss());
            }

        });

        to_sportlist = view.findViewById(R.id.to_sportlist);
        // The results list opens for every user, main or not.
        to_sportlist.setOnClickListener(v -> startActivity(new Intent(getActivity(), SportResultActivity.class)));
    }


}
