/*
 * HttpResult response carrying a single BpiStatisticsBO object in its data field, with a plain
 * getter and setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.BpiStatisticsBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class BpiStatisticsResult extends HttpResult {

    private BpiStatisticsBO data;

    public BpiStatisticsBO getData() {
        return data;
    }

    public void setData(BpiStatisticsBO data) {
        this.data = data;
    }

}
