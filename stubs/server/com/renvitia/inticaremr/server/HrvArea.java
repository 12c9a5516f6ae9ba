/*
 * Stand-in for the app server's HRV endpoints (part of AppServer's stand-in): it keeps the
 * measurements the app sends (app/customer/hrv/add), under an id of its own that it answers with,
 * and lists a member's measurements begun in a date range, newest first (records).
 */
package com.renvitia.inticaremr.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class HrvArea extends AppServer.Area {

    private final Map<String, List<JsonObject>> measurements;

    public HrvArea(AppServer server) {
        super(server);
        measurements = server.kind("hrv");
    }

    @Override
    protected MockResponse answer(String path, JsonObject body, RecordedRequest request, AppServer.Account account) {
        switch (path) {
            case "/app/customer/hrv/add":
                if (AppServer.member(account, AppServer.string(body, "familyId")) == null) {
                    return server.refuse(AppServer.REFUSED, "家庭成员不存在");
                }
                body.addProperty("id", UUID.randomUUID().toString());
                server.addRecord(measurements, account, body);
                return server.ok(body);
            case "/app/customer/hrv/records": {
                // begun from "start" to "end" (yyyy-MM-dd, either may be left out); "page" (from 1)
                // and "pageSize" give one page, a pageSize of 0 all
                String start = AppServer.string(body, "start"), end = AppServer.string(body, "end");
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject measurement : AppServer.records(measurements, account, AppServer.string(body, "familyId"))) {
                    String date = AppServer.string(measurement, "beginTime").substring(0, 10);
                    if (date.compareTo(start) >= 0 && (end.isEmpty() || date.compareTo(end) <= 0)) {
                        found.add(measurement);
                    }
                }
                found.sort((a, b) -> AppServer.string(b, "beginTime").compareTo(AppServer.string(a, "beginTime")));
                int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : 0;
                if (size <= 0) {
                    return server.ok(found);
                }
                int from = Math.min(found.size(), (Math.max(1, body.get("page").getAsInt()) - 1) * size);
                return server.ok(found.subList(from, Math.min(found.size(), from + size)));
            }
            default:
                return null;
        }
    }
}
