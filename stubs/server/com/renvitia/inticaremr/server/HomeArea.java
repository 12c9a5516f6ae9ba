/*
 * Part of the stand-in for the app's backend: the main screen's own endpoints (home and "me"
 * summaries, the health assistant's messages, push messages, the app's version) and the smoking
 * test's record. The summaries are computed from the records kept in the shared store.
 */
package com.renvitia.inticaremr.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class HomeArea extends AppServer.Area {

    /** The calendar image's id in the server's file store (seed "calendar" names the image). */
    private final String calendar;
    private JsonElement released;

    public HomeArea(AppServer server) {
        super(server);
        try {
            calendar = server.keepFile(Files.readAllBytes(Paths.get(server.seed("calendar").getAsString())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What the back office does on a release: the version that api/customer/version answers from now on. */
    public void publish(JsonObject version) {
        released = version;
    }

    @Override
    protected MockResponse answer(String path, JsonObject body, RecordedRequest request, AppServer.Account account) {
        switch (path) {
            case "/api/customer/version":
                return server.ok(released != null ? released : server.seed("version"));
            case "/api/customer/assistant/findAll": {
                // The member's messages newest first ("order" T), one page of pageSize from page 1.
                List<JsonObject> all = server.records("assistant", AppServer.string(body, "familyId"));
                int size = body.get("pageSize").getAsInt();
                int from = Math.min(all.size(), (body.get("page").getAsInt() - 1) * size);
                return server.ok(all.subList(from, Math.min(all.size(), from + size)));
            }
            case "/app/customer/message":
                return server.ok(AppServer.records(server.kind("message"), account, AppServer.string(body, "familyId")));
            case "/app/customer/smoke/addsmoking":
                return server.addRecord(server.kind("smoke"), account, body);
            case "/app/customer/main":
                return main(account, body);
            case "/app/customer/mine":
                return mine(account, AppServer.string(body, "familyId"));
            default:
                return null;
        }
    }

    /**
     * The week (Monday to today) of the member's sport sessions as the app sent them to sport/add,
     * of the programme asked for ("type" 0 exercise, 1 rehab; all when left out): the days with a session that met its prescription's standard, those sessions, all sessions;
     * the planned days are the latest prescription's weekly frequency.
     */
    private MockResponse main(AppServer.Account account, JsonObject body) {
        List<JsonObject> sessions = AppServer.records(server.kind("sport"), account, AppServer.string(body, "familyId"));
        String monday = LocalDate.now().with(DayOfWeek.MONDAY).toString();
        Set<String> days = new HashSet<>();
        int standard = 0, count = 0;
        for (JsonObject session : sessions) {
            String day = AppServer.string(session, "beginTime");
            if (day.length() >= 10 && day.substring(0, 10).compareTo(monday) >= 0
                    && (!body.has("type") || AppServer.string(body, "type").equals(programme(session)))) {
                count++;
                if (metStandard(session)) {
                    standard++;
                    days.add(day.substring(0, 10));
                }
            }
        }
        JsonObject latest = sessions.isEmpty() ? null : prescription(sessions.get(0));
        Map<String, Object> data = new HashMap<>();
        data.put("calendar", server.baseUrl() + "file/" + calendar);
        data.put("planSportDay", latest != null && latest.has("frequency")
                ? latest.get("frequency").getAsInt() : server.seed("planSportDay").getAsInt());
        // The sport category the week is counted for: the one asked for, else 0 (no programme).
        data.put("type", body.has("type") ? AppServer.string(body, "type") : "0");
        data.put("weekSportStandard", days.size());
        data.put("sportStandard", standard);
        data.put("sportCount", count);
        return server.ok(data);
    }

    /** As the app judges a session (SportForthFragment): its time in the target zone reached 70% of the prescribed minutes. */
    private boolean metStandard(JsonObject session) {
        JsonObject prescription = prescription(session);
        String reach = AppServer.string(session, "reach");
        return prescription != null && !reach.isEmpty()
                && Integer.parseInt(reach) >= (int) (prescription.get("duration").getAsInt() * 0.7) * 60;
    }

    /** A session's programme by its prescription's type: "1" rehab, "0" exercise ("" without one). */
    private String programme(JsonObject session) {
        JsonObject prescription = prescription(session);
        return prescription == null ? "" : AppServer.string(prescription, "type").equals("1") ? "1" : "0";
    }

    private JsonObject prescription(JsonObject session) {
        JsonObject prescription = server.seedRecord(AppServer.string(session, "eprescriptionId"));
        return prescription != null && prescription.has("duration") ? prescription : null;
    }

    /**
     * The counters of "me", each the length of the list it opens: the exercise and the rehab
     * sessions (WeekAssessActivity types 0 and 1), and the member's tests by their type as
     * SportResultActivity lists them: screenings (1, 2), self-tests (6), plans (0, 7).
     */
    private MockResponse mine(AppServer.Account account, String familyId) {
        int[] programmes = new int[2];
        for (JsonObject session : AppServer.records(server.kind("sport"), account, familyId)) {
            String programme = programme(session);
            if (!programme.isEmpty()) {
                programmes[Integer.parseInt(programme)]++;
            }
        }
        int[] tests = new int[8];
        for (JsonObject test : AppServer.records(server.kind("stressTest"), account, familyId)) {
            String type = AppServer.string(test, "type");
            if (type.matches("[0-7]")) {
                tests[Integer.parseInt(type)]++;
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("sportHealthCount", programmes[0]);
        data.put("sportAssessCount", programmes[1]);
        data.put("sportTestCount", tests[1] + tests[2]);
        data.put("sportMeasureCount", tests[6]);
        data.put("sportRecipeCount", tests[0] + tests[7]);
        return server.ok(data);
    }
}
