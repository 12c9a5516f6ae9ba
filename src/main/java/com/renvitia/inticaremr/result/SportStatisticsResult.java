/*
 * Wraps an HttpResult response whose data field carries one SportStatisticsBO, set and read back
 * through plain accessors.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.SportStatisticsBO;
import com.renvitia.inticaremr.http.base.HttpResult;

/**
 * 运动总结界面
 */
public class SportStatisticsResult extends HttpResult {
    private SportStatisticsBO data;

    public SportStatisticsBO getData() {
        return data;
    }

    public void setData(SportStatisticsBO data) {
        this.data = data;
    }
}
