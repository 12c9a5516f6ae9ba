/*
 * HttpResult response carrying a single ShortTokenBO in data, with a plain getter and setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.ShortTokenBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class ShortTokenResult extends HttpResult {

    private ShortTokenBO data;

    public ShortTokenBO getData() {
        return data;
    }

    public void setData(ShortTokenBO data) {
        this.data = data;
    }

}
