/*
 * HttpResult response carrying one QuestDetailBO as data; getData returns null until setData is
 * called.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.QuestDetailBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class QuestDetailResult extends HttpResult {

    /**
     * 问询对象
     */
    private QuestDetailBO data;

    public QuestDetailBO getData() {
        return data;
    }

    public void setData(QuestDetailBO data) {
        this.data = data;
    }

}
