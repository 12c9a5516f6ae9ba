/*
 * HttpResult response whose data payload is a list of BpiRecordBO entries, exposed through a plain
 * getter and setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.BpiRecordBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

public class BpiRecordResult extends HttpResult {

    private List<BpiRecordBO> data;

    public List<BpiRecordBO> getData() {
        return data;
    }

    public void setData(List<BpiRecordBO> data) {
        this.data = data;
    }
}
