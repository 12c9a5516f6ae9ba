/*
 * HttpResult response wrapping a single MineBO as its data payload, with a plain getter and
 * setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.MineBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class MineEntyResult extends HttpResult {

    private MineBO data;

    public MineBO getData() {
        return data;
    }

    public void setData(MineBO data) {
        this.data = data;
    }

}
