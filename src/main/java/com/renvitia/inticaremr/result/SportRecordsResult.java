/*
 * Wraps an HttpResult response whose data field carries a list of SportRecordsBO entries, which
 * the getter returns as the same stored reference.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.SportRecordsBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

/**
 * 运动记录界面
 */
public class SportRecordsResult extends HttpResult {
    private List<SportRecordsBO> data;

    public List<SportRecordsBO> getData() {
        return data;
    }

    public void setData(List<SportRecordsBO> data) {
        this.data = data;
    }
}
