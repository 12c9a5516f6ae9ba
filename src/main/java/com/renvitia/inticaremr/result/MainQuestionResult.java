/*
 * HttpResult response whose data payload is a list of MainQuestionBO, exposed through a plain
 * getter and setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.MainQuestionBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

public class MainQuestionResult extends HttpResult {

    private List<MainQuestionBO> data;

    public List<MainQuestionBO> getData() {
        return data;
    }

    public void setData(List<MainQuestionBO> data) {
        this.data = data;
    }

}
