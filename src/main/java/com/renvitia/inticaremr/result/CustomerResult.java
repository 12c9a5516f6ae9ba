/*
 * HttpResult response wrapping one CustomerBO as its data payload, set and read through a plain
 * setter and getter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.CustomerBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class CustomerResult extends HttpResult {

    /**
     * 客服对象
     */
    private CustomerBO data;

    public CustomerBO getData() {
        return data;
    }

    public void setData(CustomerBO data) {
        this.data = data;
    }
}
