/*
 * Stand-in for the app server's blood-pressure endpoints (part of AppServer's stand-in): it keeps
 * the readings the app sends (app/customer/bloodpressure/add), lists a member's readings in a date
 * range (records) and counts them by the five categories that BpiSatisticsFragment names (bpi),
 * classifying each reading by the rules that BpiReportActivity shows for one reading.
 */
package com.renvitia.inticaremr.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class PressureArea extends AppServer.Area {

    private final Map<String, List<JsonObject>> readings;

    public PressureArea(AppServer server) {
        super(server);
        readings = server.kind("bloodPressure");
    }

    @Override
    protected MockResponse answer(String path, JsonObject body, RecordedRequest request, AppServer.Account account) {
        switch (path) {
            case "/app/customer/bloodpressure/add":
                return server.addRecord(readings, account, body);
            case "/app/customer/bloodpressure/records": {
                // Newest first; "page" (from 1) and "pageSize" give one page, a pageSize of 0 all.
                List<JsonObject> all = inRange(account, body);
                int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : 0;
                if (size <= 0) {
                    return server.ok(all);
                }
                int from = Math.min(all.size(), (Math.max(1, body.get("page").getAsInt()) - 1) * size);
                return server.ok(all.subList(from, Math.min(all.size(), from + size)));
            }
            case "/app/customer/bloodpressure/bpi":
                return server.ok(statistics(inRange(account, body)));
            default:
                return null;
        }
    }

    /** The member's readings dated from "start" to "end" (yyyy-MM-dd, either may be left out), newest first. */
    private List<JsonObject> inRange(AppServer.Account account, JsonObject body) {
        String start = AppServer.string(body, "start"), end = AppServer.string(body, "end");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject reading : AppServer.records(readings, account, AppServer.string(body, "familyId"))) {
            String date = AppServer.string(reading, "date");
            if (date.compareTo(start) >= 0 && (end.isEmpty() || date.compareTo(end) <= 0)) {
                found.add(reading);
            }
        }
        found.sort((a, b) -> (AppServer.string(b, "date") + AppServer.string(b, "time"))
                .compareTo(AppServer.string(a, "date") + AppServer.string(a, "time")));
        return found;
    }

    /**
     * Pulse pressure (systolic less diastolic) of 60 or more is "higher", below 20 "lower";
     * systolic 140 or more or diastolic 90 or more is hypertension, else systolic below 90 or
     * diastolic below 60 hypotension; normal is neither, with a pulse pressure between 20 and 60.
     * A reading in any of the four other categories is abnormal.
     */
    static Map<String, Object> statistics(List<JsonObject> readings) {
        Map<String, List<JsonObject>> lists = new LinkedHashMap<>();
        for (String category : new String[]{"hypertension", "hypotension", "higher", "lower", "normal"}) {
            lists.put(category, new ArrayList<>());
        }
        int abnormal = 0;
        for (JsonObject reading : readings) {
            int systolic = reading.get("hypertensionValue").getAsInt();
            int diastolic = reading.get("hypotensionValue").getAsInt();
            int pulse = systolic - diastolic;
            String pressure = systolic >= 140 || diastolic >= 90 ? "hypertension"
                    : systolic < 90 || diastolic < 60 ? "hypotension" : null;
            String pulsePressure = pulse >= 60 ? "higher" : pulse < 20 ? "lower" : null;
            if (pressure != null) {
                lists.get(pressure).add(reading);
            }
            if (pulsePressure != null) {
                lists.get(pulsePressure).add(reading);
            }
            if (pressure != null || pulsePressure != null) {
                abnormal++;
            } else if (pulse > 20) {
                lists.get("normal").add(reading);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>(lists);
        data.put("total", readings.size());
        data.put("abnormal", abnormal);
        return data;
    }
}
