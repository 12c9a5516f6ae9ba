/*
 * Wraps an HttpResult response whose data field carries one SportMyInfoBO, read and written
 * through plain accessors.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.SportMyInfoBO;
import com.renvitia.inticaremr.http.base.HttpResult;

/**
 * 我的运动信息界面
 */
public class SportMyInfoResult extends HttpResult {
    private SportMyInfoBO data;

    public SportMyInfoBO getData() {
        return data;
    }

    public void setData(SportMyInfoBO data) {
        this.data = data;
    }
}
