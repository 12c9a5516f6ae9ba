/*
 * Turns Retrofit results into app-level outcomes: a 2xx body whose code is 0 goes to onSuccess,
 * while a nonzero body code, a non-2xx status or a transport failure is posted as an EventError on
 * the default EventBus, and onDone runs after each of these paths.
 */
package com.renvitia.inticaremr.http.base;

import com.renvitia.inticaremr.lib.eventbus.EventError;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>Title: 网络请求回调  </p>
 * <p>Description: 描述:已经对数据进行处理
 * 1、当状态码==0 则调用onSuccess回调，根据T实体获取数据
 * 2、不等于0，则发送错误code和msg事件，并提示msg </p>
 */
public abstract class HttpCallBack<T extends HttpResult> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            // A 2xx status alone is not success; the body's own code must also be 0.
            if (response.body().getCode() == 0) {
                onSuccess(response.body());
            } else {
                EventBus.getDefault().post(new EventError(response.body().getCode(), response.body().getMsg()));
                ToastUtil.getInstance().showToast(response.body().getMsg() != null ? response.body().getMsg() : "网络不可用，请检查网络");
            }
        } else {
            // A non-2xx status such as 500 posts EventError(500, null) and shows no toast.
            EventBus.getDefault().post(new EventError(response.code(), null));
        }
        onDone();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        HiLog.e("OkHttp", t.getMessage());
        // -1 stands for a call that got no HTTP response at all.
        EventBus.getDefault().post(new EventError(-1, null));
        ToastUtil.getInstance().showToast("网络不可用，请检查网络");
        onDone();
    }

    public abstract void onSuccess(T t);

    /** Called last for every request, whether it was answered or failed. */
    public void onDone() {
    }
}
