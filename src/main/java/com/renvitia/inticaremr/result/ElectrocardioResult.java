/*
 * HttpResult response wrapping a single ElectrocardioBO as its data payload, read through getData.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class ElectrocardioResult extends HttpResult {

    private ElectrocardioBO data;

    public ElectrocardioBO getData() {
        return data;
    }

    public void setData(ElectrocardioBO data) {
        this.data = data;
    }
}
