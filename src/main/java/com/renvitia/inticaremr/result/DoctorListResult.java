/*
 * HttpResult response whose data payload is a list of DoctorBO; DoctorResult wraps a single
 * DoctorBO instead.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.DoctorBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

public class DoctorListResult extends HttpResult {

    /**
     * 医生列表
     */
    private List<DoctorBO> data;

    public List<DoctorBO> getData() {
        return data;
    }

    public void setData(List<DoctorBO> data) {
        this.data = data;
    }
}
