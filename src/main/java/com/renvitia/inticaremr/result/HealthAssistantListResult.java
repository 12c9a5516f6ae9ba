/*
 * HttpResult response whose data payload is a list of HealthAssistantBO; getData returns the
 * stored reference, so changes to that list show up in this result.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.HealthAssistantBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

public class HealthAssistantListResult extends HttpResult {

    /**
     * 健康助手列表
     */
    private List<HealthAssistantBO> data;

    public List<HealthAssistantBO> getData() {
        return data;
    }

    public void setData(List<HealthAssistantBO> data) {
        this.data = data;
    }
}
