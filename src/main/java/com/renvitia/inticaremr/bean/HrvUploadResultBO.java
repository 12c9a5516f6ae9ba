/*
 * Extends HttpResult with one HrvRecordBO in data; the field is public, so code can read or assign
 * it without going through the getter or setter.
 */
package com.renvitia.inticaremr.bean;

import com.renvitia.inticaremr.http.base.HttpResult;

public class HrvUploadResultBO extends HttpResult {
    public HrvRecordBO data;

    public HrvRecordBO getData() {
        return data;
    }

    public void setData(HrvRecordBO data) {
        this.data = data;
    }
}
