/*
 * HttpResult response whose data payload is a list of FamilyMemberBO, exposed through a plain
 * getter and setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.FamilyMemberBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

public class FamilyListResult extends HttpResult {

    private List<FamilyMemberBO> data;

    public List<FamilyMemberBO> getData() {
        return data;
    }

    public void setData(List<FamilyMemberBO> data) {
        this.data = data;
    }
}
