/*
 * HttpResult response pairing a list of SixMinuteTestBO with a PageInfoBO in pageInfo, each with
 * its own getter and setter.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.PageInfoBO;
import com.renvitia.inticaremr.bean.SixMinuteTestBO;
import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.List;

public class SixMinuteTestListResult extends HttpResult {

    /**
     * Both fields have package access rather than private, so classes in this package can read
     * them without the getters.
     */
    List<SixMinuteTestBO> data;
    PageInfoBO pageInfo;

    public List<SixMinuteTestBO> getData() {
        return data;
    }

    public void setData(List<SixMinuteTestBO> data) {
        this.data = data;
    }

    public PageInfoBO getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfoBO pageInfo) {
        this.pageInfo = pageInfo;
    }
}
