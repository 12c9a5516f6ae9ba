/*
 * HttpResult response carrying one FileBO; UploadUtil reads its file path and id after each file
 * upload.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.FileBO;
import com.renvitia.inticaremr.http.base.HttpResult;

public class FileEntyResult extends HttpResult {

    private FileBO data;

    public FileBO getData() {
        return data;
    }

    public void setData(FileBO data) {
        this.data = data;
    }

}
