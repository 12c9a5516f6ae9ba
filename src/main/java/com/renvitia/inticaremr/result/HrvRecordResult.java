/*
 * HttpResult response whose data payload is a list of HrvRecordBO, exposed through a plain getter
 * and setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.HrvRecordBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

public class HrvRecordResult extends HttpResult {

    private List<HrvRecordBO> data;

    public List<HrvRecordBO> getData() {
        return data;
    }

    public void setData(List<HrvRecordBO> data) {
        this.data = data;
    }
}
