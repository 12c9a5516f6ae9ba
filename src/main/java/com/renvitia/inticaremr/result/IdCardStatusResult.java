/*
 * Holds the verification status string read from an ID card check response, on top of the common
 * HttpResult fields.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.http.base.HttpResult;

/**
 * Response with the ID card verification status.
 */
public class IdCardStatusResult extends HttpResult {

    private String status;

    public String getStatus() {
        return status;
    }
}
