/*
 * HttpResult response holding one SixMinuteTestBO plus a PageInfoBO, the single-record counterpart
 * of SixMinuteTestListResult.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.PageInfoBO;
import com.renvitia.inticaremr.bean.SixMinuteTestBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class SixMinuteTestReportResult extends HttpResult {

    /**
     * Package-level access: code in this package may set these fields directly, bypassing the
     * setters.
     */
    SixMinuteTestBO data;
    PageInfoBO pageInfo;

    public SixMinuteTestBO getData() {
        return data;
    }

    public void setData(SixMinuteTestBO data) {
        this.data = data;
    }

    public PageInfoBO getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfoBO pageInfo) {
        this.pageInfo = pageInfo;
    }
}
