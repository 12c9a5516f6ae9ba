/*
 * HttpResult response carrying a single MainBO in its data field, with a plain getter and setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.MainBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class MainEntyResult extends HttpResult {

    /**
     * 心电等概要信息
     */
    private MainBO data;

    public MainBO getData() {
        return data;
    }

    public void setData(MainBO data) {
        this.data = data;
    }

}
