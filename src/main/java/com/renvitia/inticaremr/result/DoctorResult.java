/*
 * HttpResult response carrying a single DoctorBO in data, the one-item counterpart of
 * DoctorListResult.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.DoctorBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class DoctorResult extends HttpResult {

    private DoctorBO data;

    public DoctorBO getData() {
        return data;
    }

    public void setData(DoctorBO data) {
        this.data = data;
    }

}
