/*
 * HttpResult response wrapping one FindFragmentBO as its data payload, with a plain getter and
 * setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.FindFragmentBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class FindFragmentResult extends HttpResult {

    private FindFragmentBO data;

    public FindFragmentBO getData() {
        return data;
    }

    public void setData(FindFragmentBO data) {
        this.data = data;
    }

}
