/*
 * HttpResult response whose data payload is a list of InformationEntyBO; the getter returns the
 * stored list itself, not a copy.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.InformationEntyBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

public class InformationResult extends HttpResult {

    private List<InformationEntyBO> data;

    public List<InformationEntyBO> getData() {
        return data;
    }

    public void setData(List<InformationEntyBO> data) {
        this.data = data;
    }
}
