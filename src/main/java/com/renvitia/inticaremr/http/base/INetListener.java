package com.renvitia.inticaremr.http.base;

/**
 * 网络监听接口
 */
public interface INetListener {

    /**
     * 网络发生改变
     *
     * @param isNetAvaliable 是否可以上网
     */
    void onNetChanged(boolean isNetAvaliable);

}
