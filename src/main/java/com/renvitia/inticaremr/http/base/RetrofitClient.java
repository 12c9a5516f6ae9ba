/*
 * Builds one OkHttpClient shared by two Retrofit instances of HttpInterface, one on BASE_URL and
 * one on BASE_URL_DOCTOR, and hands them out through a lazily created singleton. An interceptor
 * watches each response. A 400 clears both cached tokens and posts EventExit. A 401 swaps the long
 * token for a new short token through a synchronous getShortToken call, then resends the original
 * request with that shortToken header.
 */
package com.renvitia.inticaremr.http.base;

import android.text.TextUtils;

import com.renvitia.inticaremr.http.core.HttpInterface;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.eventbus.EventExit;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.result.ShortTokenResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private HttpInterface apiService;
    private HttpInterface apiService_doctor;
    private static RetrofitClient sNewInstance;
    private static final String TAG=RetrofitClient.class.getSimpleName();
    /**
     * Set only around the refresh call; that call runs through this same client on the same
     * thread, so a 401 on it is returned unchanged rather than starting another refresh.
     */
    private static final ThreadLocal<Boolean> sRefreshing = new ThreadLocal<>();
    /**
     * 获取单例
     */
    public static RetrofitClient getInstance(){
        if (sNewInstance == null) {
            sNewInstance = new RetrofitClient();
        }
        return sNewInstance;
    }

    private RetrofitClient() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    Response response = chain.proceed(request);
                    // The tokens are dropped and EventExit is posted, but the 400 response itself
                    // still reaches the caller.
                    if (response.code() == 400) {
                        HiLog.e(TAG,"请求数据错误:"+request.url());
                        //清空token
                        CacheManager.remove("LONG_TOKEN");
                        CacheManager.remove("SHORT_TOKEN");
                        EventBus.getDefault().post(new EventExit(true,null));
                    } else if (response.code() == 401) {
                        HiLog.e(TAG,"鉴权失败:"+request.url());
                        if (Boolean.TRUE.equals(sRefreshing.get())) {
                            return response;
                        }
                        String longToken = CacheManager.getString("LONG_TOKEN", "");
                        if (TextUtils.isEmpty(longToken)) {
                            EventBus.getDefault().post(new EventExit(true,null));
                            return response;
                        }
                        Map<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("longToken", longToken);
                        //同步请求方式，获取最新的Token
                        ShortTokenResult result;
                        // The finally resets the flag even if execute throws, so later 401s on
                        // this thread can still refresh.
                        sRefreshing.set(true);
                        try {
                            result = apiService.getShortToken(paramsMap).execute().body();
                        } finally {
                            sRefreshing.set(false);
                        }
                        // A missing body or code 17 from the token endpoint ends the session and
                        // returns the original 401.
                        if (result == null || result.getCode() == 17){
                            EventBus.getDefault().post(new EventExit(true,null));
                            return response;
                        }
                        if (result.getData() != null && !TextUtils.isEmpty(result.getData().getShortToken())) {
                            String shortToken = result.getData().getShortToken();
                            CacheManager.addCache(new String[]{"SHORT_TOKEN"}, new Object[]{shortToken});
                            String temShortToken = CacheManager.getString("SHORT_TOKEN", "");
                            // Built from chain.request(), so only the shortToken header changes.
                            // Example: a 401 on a GET is resent once with the new token. If the
                            // retry also gets a 401, it is returned without another refresh,
                            // because it does not pass through this interceptor again.
                            Request build = chain.request().newBuilder().header("shortToken",temShortToken).build();
                            // The 401 is closed to release it before the retry; the caller only
                            // sees the retried response.
                            response.close();
                            return chain.proceed(build);
                        } else {
                            // A reply with no usable short token also posts EventExit, and control
                            // falls through to return the 401.
                            EventBus.getDefault().post(new EventExit(true,null));
                        }
                    }
                    return response;
                })
                .readTimeout(100, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constant.BASE_URL)
                .build();
        Retrofit retrofit_doctor = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constant.BASE_URL_DOCTOR)
                .build();
        apiService=retrofit.create(HttpInterface.class);
        apiService_doctor=retrofit_doctor.create(HttpInterface.class);
    }


    public  HttpInterface getApiService(){
        return apiService;
    }

    /**
     * Service bound to BASE_URL_DOCTOR, whereas getApiService uses BASE_URL.
     */
    public  HttpInterface getApiService1(){
        return apiService_doctor;
    }
}
