/*
 * HttpResult response wrapping one EcgAbnormalStatisticsBO as its data payload, with a plain
 * getter and setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.EcgAbnormalStatisticsBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class EcgAbnormalStatisticsResult extends HttpResult {

    private EcgAbnormalStatisticsBO data;

    public EcgAbnormalStatisticsBO getData() {
        return data;
    }

    public void setData(EcgAbnormalStatisticsBO data) {
        this.data = data;
    }

}
