/*
 * Wraps an HttpResult response whose data field carries one VersionBO, exposed through a getter
 * and setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.VersionBO;
import com.renvitia.inticaremr.http.base.HttpResult;

/**
 * 软件版本信息
 */
public class VersionResult extends HttpResult{

    private VersionBO data;

    public VersionBO getData() {
        return data;
    }

    public void setData(VersionBO data) {
        this.data = data;
    }
}
