/*
 * HttpResult response whose data payload is a list of ClinicalEntyBO; the getter returns the
 * stored list reference itself, not a copy.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.ClinicalEntyBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

public class ClinicalResult extends HttpResult {

    /**
     * 临床问卷 list
     */
    private List<ClinicalEntyBO> data;

    public List<ClinicalEntyBO> getData() {
        return data;
    }

    public void setData(List<ClinicalEntyBO> data) {
        this.data = data;
    }


}
