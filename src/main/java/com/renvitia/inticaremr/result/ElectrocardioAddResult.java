/*
 * HttpResult response carrying one ElectrocardioAddBO in data; UploadUtil uses it as the callback
 * type when posting ECG and sport records.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.ElectrocardioAddBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class ElectrocardioAddResult extends HttpResult {

    private ElectrocardioAddBO data;

    public ElectrocardioAddBO getData() {
        return data;
    }

    public void setData(ElectrocardioAddBO data) {
        this.data = data;
    }

}
