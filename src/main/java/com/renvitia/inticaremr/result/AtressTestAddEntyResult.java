/*
 * HttpResult response holding a single AtressTestAddBO as its data payload, read and written
 * through a plain getter and setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.AtressTestAddBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class AtressTestAddEntyResult extends HttpResult {

    private AtressTestAddBO data;

    public AtressTestAddBO getData() {
        return data;
    }

    public void setData(AtressTestAddBO data) {
        this.data = data;
    }

}
