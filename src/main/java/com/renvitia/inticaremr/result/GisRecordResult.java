/*
 * HttpResult response whose data payload is a list of GisRecordBO, exposed through a plain getter
 * and setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.GisRecordBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

public class GisRecordResult extends HttpResult {

    private List<GisRecordBO> data;

    public List<GisRecordBO> getData() {
        return data;
    }

    public void setData(List<GisRecordBO> data) {
        this.data = data;
    }
}
