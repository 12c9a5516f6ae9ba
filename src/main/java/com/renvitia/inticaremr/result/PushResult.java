/*
 * HttpResult response whose data payload is a list of PushBO entries, exposed through a plain
 * getter and setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.PushBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

public class PushResult extends HttpResult {

    private List<PushBO> data;

    public List<PushBO> getData() {
        return data;
    }

    public void setData(List<PushBO> data) {
        this.data = data;
    }

}
