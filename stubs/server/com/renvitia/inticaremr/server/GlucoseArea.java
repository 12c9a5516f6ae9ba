/*
 * Stand-in for the app server's blood-glucose endpoints (part of AppServer's stand-in): it keeps the
 * readings the app sends (app/customer/bloodglucose/add), lists a member's readings in a date range
 * (records) and reports them for GisStatisticsFragment (app/customer/gis): the total and the counts
 * of low glucose, high glucose and impaired glucose tolerance, in mmol/L by the reading's station
 * (0 before a meal, 1 after it, 2 at bedtime or early morning):
 * below 3.9 is low; before a meal 6.1 up to 8.4 is impaired and 8.4 or more high (the bands of
 * GisRecordFragment's table); otherwise 7.8 up to 11.1 is impaired and 11.1 or more high.
 */
package com.renvitia.inticaremr.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class GlucoseArea extends AppServer.Area {

    private final Map<String, List<JsonObject>> readings;

    public GlucoseArea(AppServer server) {
        super(server);
        readings = server.kind("glucose");
    }

    @Override
    protected MockResponse answer(String path, JsonObject body, RecordedRequest request, AppServer.Account account) {
        switch (path) {
            case "/app/customer/bloodglucose/add":
                return server.addRecord(readings, account, body);
            case "/app/customer/bloodglucose/records":
                return server.ok(inRange(account, body));
            case "/app/customer/gis": {
                int low = 0, high = 0, impaired = 0;
                List<JsonObject> found = inRange(account, body);
                for (JsonObject reading : found) {
                    float value = reading.get("bloodValue").getAsFloat();
                    boolean beforeMeal = reading.get("station").getAsInt() == 0;
                    if (value < 3.9f) {
                        low++;
                    } else if (value >= (beforeMeal ? 8.4f : 11.1f)) {
                        high++;
                    } else if (value >= (beforeMeal ? 6.1f : 7.8f)) {
                        impaired++;
                    }
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("total", found.size());
                data.put("abnormal", low + high + impaired);
                data.put("hypoglycemia", low);
                data.put("hyperglycemia", high);
                data.put("hyAbnormal", impaired);
                return server.ok(data);
            }
            default:
                return null;
        }
    }

    /** A member's readings from "start" to "end" (yyyy-MM-dd, either may be left out). */
    private List<JsonObject> inRange(AppServer.Account account, JsonObject body) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject reading : AppServer.records(readings, account, AppServer.string(body, "familyId"))) {
            String date = AppServer.string(reading, "date");
            if (date.compareTo(AppServer.string(body, "start")) >= 0
                    && (AppServer.string(body, "end").isEmpty() || date.compareTo(AppServer.string(body, "end")) <= 0)) {
                found.add(reading);
            }
        }
        return found;
    }
}
