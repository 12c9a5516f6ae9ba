/*
 * Shows push messages for the cached family in a pull-to-refresh swipe list, with an empty-state
 * layout when none arrive. Both onResume and a pull refresh clear items and call getData. getData
 * appends the fetched messages, hands the list to the adapter and ends the refresh animation. A
 * load-more request only ends that animation. initialized shows the loading dialog, and getData's
 * success callback dismisses it.
 */
package com.renvitia.inticaremr.ui.activity.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.PushBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.core.BaseActivity;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.result.PushResult;
import com.renvitia.inticaremr.ui.adapter.PushInfoAdapter;
import com.hankkin.library.RefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class PushInfoActivity extends BaseActivity implements View.OnClickListener{

  Context mContext;
  TextView sport_info;
  TextView title_tv;
  RefreshSwipeMenuListView pushinfo_list;
  PushInfoAdapter adapter;
  List<PushBO> items;
  BeanDeliverBO beanDeliverBO;
  LinearLayout ll_noMessage;
  View headerView;
  @Override
  protected int getLayoutId() {
    return R.layout.activity_pushinfo;
  }

  @Override
  protected void setupViews() {
    mContext = this;
    beanDeliverBO = BeanDeliverBO.getInstance();
    ll_noMessage = getView(R.id.ll_noMessage);
    pushinfo_list = getView(R.id.pushinfo_list);

    title_tv = getView(R.id.title_tv);
    title_tv.setText(R.string.tab_message);

    headerView = LayoutInflater.from(mContext).inflate(R.layout.activity_push_header,null);
    sport_info = (TextView)headerView.findViewById(R.id.sport_info);

    adapter = new PushInfoAdapter(mContext);
    pushinfo_list.setAdapter(adapter);

    pushinfo_list.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // The list is cleared first because getData appends with addAll.
        items.clear();
        getData();
      }

      @Override
      public void onLoadMore() {
        // There is no paging: load-more only stops the list's loading state.
        pushinfo_list.complete();
      }
    });
    getView(R.id.left_layout).setOnClickListener(this);
  }

  @Override
  protected void initialized() {
    showLoadingDialog();
    items = new ArrayList<>();
  }

  private void getData(){
    HttpUtils.getInstance().getNews(new HttpCallBack<PushResult>() {

      @Override
      public void onSuccess(PushResult tPushResult) {
        // A null or empty result hides the list and shows ll_noMessage, leaving items as the
        // caller cleared it.
        if(tPushResult.getData()!=null&&tPushResult.getData().size()>0){
          items.addAll(tPushResult.getData());
          adapter.setData(items);
          pushinfo_list.setVisibility(View.VISIBLE);
          ll_noMessage.setVisibility(View.GONE);
        }else{
          pushinfo_list.setVisibility(View.GONE);
          ll_noMessage.setVisibility(View.VISIBLE);
        }
        dismissLoadingDialog();
        // complete() runs on both branches, so the pull-to-refresh indicator stops whether or not
        // messages arrived.
        pushinfo_list.complete();
      }
    }, CacheManager.getString("FAMILY_ID", ""));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This runs on the first show as well as on every return, and it relies on items having been
    // created already.
    items.clear();
    getData();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.left_layout:
        finish();
        break;
    }
  }


}
