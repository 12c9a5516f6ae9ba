/*
 * HttpResult response carrying a single GisRecordStatisticsBO in data; GisRecordResult holds a
 * list of GisRecordBO instead.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.GisRecordStatisticsBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class GisRecordStatisticsResult extends HttpResult {

    private GisRecordStatisticsBO data;

    public GisRecordStatisticsBO getData() {
        return data;
    }

    public void setData(GisRecordStatisticsBO data) {
        this.data = data;
    }

}
