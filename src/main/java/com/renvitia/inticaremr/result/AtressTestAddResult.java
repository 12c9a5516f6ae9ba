/*
 * HttpResult response whose data payload is a list of AtressTestAddBO, unlike the single-object
 * result classes that share this bean.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.AtressTestAddBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

public class AtressTestAddResult extends HttpResult {

    private List<AtressTestAddBO> data;

    public List<AtressTestAddBO> getData() {
        return data;
    }

    public void setData(List<AtressTestAddBO> data) {
        this.data = data;
    }
}
