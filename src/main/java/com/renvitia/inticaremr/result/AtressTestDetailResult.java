/*
 * HttpResult response carrying one AtressTestAddBO in data; it has the same shape as
 * AtressTestAddEntyResult.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.AtressTestAddBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class AtressTestDetailResult extends HttpResult {

    private AtressTestAddBO data;

    public AtressTestAddBO getData() {
        return data;
    }

    public void setData(AtressTestAddBO data) {
        this.data = data;
    }
}
