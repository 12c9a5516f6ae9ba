/*
 * Holds the SportBO payload of an HttpResult response, exposed through a plain getter and setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.SportBO;
import com.renvitia.inticaremr.http.base.HttpResult;

/**
 * 运动入口界面
 */
public class SportEntyResult extends HttpResult {
    private SportBO data;

    public SportBO getData() {
        return data;
    }

    public void setData(SportBO data) {
        this.data = data;
    }
}
