/*
 * HttpResult response whose data payload is a list of EcgPointEntyBO; the getter hands back the
 * stored list itself.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.EcgPointEntyBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

public class EcgPointEntyResult extends HttpResult {

    /**
     * 点list
     */
    private List<EcgPointEntyBO> data;

    public List<EcgPointEntyBO> getData() {
        return data;
    }

    public void setData(List<EcgPointEntyBO> data) {
        this.data = data;
    }

}
