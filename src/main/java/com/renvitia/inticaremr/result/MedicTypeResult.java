/*
 * Carries a response whose data maps each medicine type key to its display name; getData returns
 * that map as it was parsed.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.http.base.HttpResult;

import java.util.Map;

/**
 * Response whose data maps each medicine type key to its name.
 */
public class MedicTypeResult extends HttpResult {

    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
