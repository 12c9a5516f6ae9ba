/*
 * HttpResult response wrapping one HrSpeedBO as its data payload, set and read directly.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.HrSpeedBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class HrSpeedResult extends HttpResult {

    private HrSpeedBO data;

    public HrSpeedBO getData() {
        return data;
    }

    public void setData(HrSpeedBO data) {
        this.data = data;
    }

}
