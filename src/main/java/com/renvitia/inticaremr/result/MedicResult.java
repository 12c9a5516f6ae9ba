/*
 * HttpResult response whose data payload is a list of MedicineBO; getData returns the stored list,
 * which is null until set.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.MedicineBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

public class MedicResult extends HttpResult {
    private List<MedicineBO> data;   //药品列表

    public List<MedicineBO> getData() {
        return data;
    }

    public void setData(List<MedicineBO> data) {
        this.data = data;
    }
}
