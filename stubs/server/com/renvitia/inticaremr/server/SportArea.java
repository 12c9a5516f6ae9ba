/*
 * Part of the stand-in for the app's backend (see AppServer): exercise and cardiac rehab. It keeps
 * what the app sends — the sessions (sport/add, kind "sport", per familyId as sent), their periodic
 * fragments (sport/addFragment, kind "sportFragment") and the stress tests and plan requests
 * (stressTest/add, kind "stressTest") — and computes its answers from them: a member's sessions
 * by date and programme with the standard each met, a session's detail and abnormal fragments, the
 * heart-rate/speed drawing, the test lists by type. What a doctor writes is seed data
 * ("sportPrescriptions": the prescriptions myinfo gives every member, by programme type;
 * "clinicalDiagnoses": the diagnosis list).
 */
package com.renvitia.inticaremr.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.renvitia.inticaremr.server.AppServer.REFUSED;
import static com.renvitia.inticaremr.server.AppServer.member;
import static com.renvitia.inticaremr.server.AppServer.records;
import static com.renvitia.inticaremr.server.AppServer.string;

public class SportArea extends AppServer.Area {

    private final Map<String, List<JsonObject>> sessions, fragments, stressTests;

    public SportArea(AppServer server) {
        super(server);
        sessions = server.kind("sport");
        fragments = server.kind("sportFragment");
        stressTests = server.kind("stressTest");
    }

    @Override
    protected MockResponse answer(String path, JsonObject body, RecordedRequest request, AppServer.Account account) {
        if (account == null) {
            return null;
        }
        if (path.startsWith("/app/customer/stressTest/view/")) {
            JsonObject test = find(account, stressTests, "id", path.substring("/app/customer/stressTest/view/".length()));
            return test == null ? server.refuse(REFUSED, "记录不存在") : server.ok(test);
        }
        if (path.startsWith("/app/customer/sport/findfragment/")) {
            return findFragment(account, path.substring("/app/customer/sport/findfragment/".length()));
        }
        if (path.startsWith("/app/doctor/sport/drawing/")) {
            return drawing(account, path.substring("/app/doctor/sport/drawing/".length()));
        }
        switch (path) {
            case "/app/customer/myinfo":
                return myInfo(account, body);
            case "/app/customer/eprescription/getclinical":
                return server.ok(server.seed("clinicalDiagnoses"));
            case "/app/customer/stressTest/add": {
                body.addProperty("id", UUID.randomUUID().toString());
                body.addProperty("uploadTime", now());
                body.addProperty("buildTime", now());
                Map<String, Object> member = member(account, string(body, "familyId"));
                body.addProperty("name", member == null ? "" : String.valueOf(member.get("familyName")));
                return server.addRecord(stressTests, account, body);
            }
            case "/app/customer/stressTest/views":
                return stressTests(account, body);
            case "/app/customer/sport/add": {
                if (member(account, string(body, "familyId")) == null) {
                    return server.refuse(REFUSED, "家庭成员不存在");
                }
                server.addRecord(sessions, account, body);
                Map<String, Object> data = new HashMap<>();
                data.put("electrocardioId", string(body, "sportId"));
                return server.ok(data);
            }
            case "/app/customer/sport/addFragment":
                return server.addRecord(fragments, account, body);
            case "/app/customer/sport/records":
                return sportRecords(account, body);
            case "/app/customer/sport/find": {
                JsonObject session = find(account, sessions, "sportId", string(body, "sportId"));
                return session == null ? server.refuse(REFUSED, "记录不存在") : server.ok(detail(session));
            }
            default:
                return null;
        }
    }

    /** The doctor's prescription for the programme asked for ("1" rehab, "2" exercise) and the member's latest smoking test. */
    private MockResponse myInfo(AppServer.Account account, JsonObject body) {
        Map<String, Object> data = new HashMap<>();
        String familyId = string(body, "familyId");
        if (member(account, familyId) == null) {
            return server.refuse(REFUSED, "家庭成员不存在");
        }
        for (JsonElement prescription : server.seed("sportPrescriptions").getAsJsonArray()) {
            if (string(prescription.getAsJsonObject(), "type").equals(string(body, "type"))) {
                data.put("recipe", prescription);
            }
        }
        List<JsonObject> smoke = server.records("smoke", familyId);
        if (!smoke.isEmpty()) {
            data.put("smoke", smoke.get(0));
        }
        return server.ok(data);
    }

    /**
     * The list of SportResultActivity by its type: 0 the screenings (all: cardiopulmonary tests,
     * type 1, and six-minute walks, type 2), 4 the cardiopulmonary tests, 7 the walks, 3 the
     * exercise-tolerance self-tests (type 6), 1 the plans (requests, type 0, and doctors' recipes,
     * type 7); newest first, one page of numPerPage from pageNum 1. The member's id comes as "idNum".
     */
    private MockResponse stressTests(AppServer.Account account, JsonObject body) {
        String types;
        switch (string(body, "type")) {
            case "0": types = ",1,2,"; break;
            case "4": types = ",1,"; break;
            case "7": types = ",2,"; break;
            case "3": types = ",6,"; break;
            case "1": types = ",0,7,"; break;
            default: types = ""; break;
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject test : records(stressTests, account, string(body, "idNum"))) {
            if (types.contains("," + string(test, "type") + ",")) {
                all.add(test);
            }
        }
        int size = body.get("numPerPage").getAsInt();
        int from = Math.min(all.size(), (body.get("pageNum").getAsInt() - 1) * size);
        return server.ok(all.subList(from, Math.min(all.size(), from + size)));
    }

    /**
     * A member's sessions from "start" to "end" (yyyy-MM-dd, either may be left out) of one
     * programme ("type" 0 exercise, 1 rehab, left out for all), newest first; pageSize 0 gives all.
     */
    private MockResponse sportRecords(AppServer.Account account, JsonObject body) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject session : records(sessions, account, string(body, "familyId"))) {
            String day = string(session, "beginTime").length() >= 10 ? string(session, "beginTime").substring(0, 10) : "";
            JsonObject prescription = prescription(session);
            String type = prescription == null ? "" : string(prescription, "type").equals("1") ? "1" : "0";
            if (day.compareTo(string(body, "start")) < 0 || !string(body, "end").isEmpty() && day.compareTo(string(body, "end")) > 0
                    || body.has("type") && !string(body, "type").equals(type)) {
                continue;
            }
            Map<String, Object> row = new HashMap<>();
            row.put("sportId", string(session, "sportId"));
            row.put("beginTime", string(session, "beginTime"));
            row.put("sportDuar", string(session, "durationTime"));
            row.put("sportType", type);
            row.put("standard", standard(session, prescription));
            rows.add(row);
        }
        int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : 0;
        if (size == 0) {
            return server.ok(rows);
        }
        int from = Math.min(rows.size(), (body.get("page").getAsInt() - 1) * size);
        return server.ok(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /**
     * As the app judges a session (SportingActivity.initRemind): met when the time in the target
     * zone reached 70% of the prescribed minutes and the whole time the prescribed minutes; in part
     * when only the first held.
     */
    private static String standard(JsonObject session, JsonObject prescription) {
        if (prescription == null || string(session, "reach").isEmpty()) {
            return "未达标";
        }
        int minutes = prescription.get("duration").getAsInt();
        if (Integer.parseInt(string(session, "reach")) < (int) (minutes * 0.7) * 60) {
            return "未达标";
        }
        return Integer.parseInt(string(session, "durationTime")) >= minutes * 60 ? "已达标" : "部分达标";
    }

    /** The doctor's prescription a session followed (its eprescriptionId), or null. */
    private JsonObject prescription(JsonObject session) {
        for (JsonElement prescription : server.seed("sportPrescriptions").getAsJsonArray()) {
            if (string(prescription.getAsJsonObject(), "id").equals(string(session, "eprescriptionId"))) {
                return prescription.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A session as sent, under its own id, with what the server adds: the prescribed minutes, no
     * doctor's reply yet, and whether fragments were sent to draw from ("discreteFlag").
     */
    private JsonObject detail(JsonObject session) {
        JsonObject detail = new JsonParser().parse(session.toString()).getAsJsonObject();
        detail.addProperty("id", string(session, "sportId"));
        JsonObject prescription = prescription(session);
        detail.addProperty("reachPlanTime", prescription == null ? 0 : prescription.get("duration").getAsInt());
        detail.addProperty("replyFlag", "F");
        detail.addProperty("discreteFlag", sessionFragments(session).isEmpty() ? "F" : "T");
        return detail;
    }

    private List<JsonObject> sessionFragments(JsonObject session) {
        List<JsonObject> of = new ArrayList<>();
        for (JsonObject fragment : fragments.getOrDefault(string(session, "familyId"), new ArrayList<>())) {
            if (string(fragment, "sportId").equals(string(session, "sportId"))) {
                of.add(0, fragment);
            }
        }
        return of;
    }

    /** The abnormal ECG entries of a session (as its ecgDisease was sent), none of them yet seen by a doctor. */
    private MockResponse findFragment(AppServer.Account account, String sportId) {
        JsonObject session = find(account, sessions, "sportId", sportId);
        if (session == null) {
            return server.refuse(REFUSED, "记录不存在");
        }
        JsonObject data = new JsonObject();
        JsonArray diseases = session.has("ecgDisease") && session.get("ecgDisease").isJsonArray()
                ? session.getAsJsonArray("ecgDisease") : new JsonArray();
        data.add("ecgDisease", diseases);
        data.addProperty("waitDeal", diseases.size());
        return server.ok(data);
    }

    /**
     * The heart rate against speed over a session, from its fragments: per fragment the step rate
     * (steps a minute) and the heart rates measured in it; the average heart rate per speed, and
     * the target zone it was prescribed.
     */
    private MockResponse drawing(AppServer.Account account, String sportId) {
        JsonObject session = find(account, sessions, "sportId", sportId);
        if (session == null) {
            return server.refuse(REFUSED, "记录不存在");
        }
        Map<Double, List<Integer>> bySpeed = new java.util.TreeMap<>();
        for (JsonObject fragment : sessionFragments(session)) {
            double speed = string(fragment, "stepRate").isEmpty() ? 0 : Double.parseDouble(string(fragment, "stepRate"));
            for (String rate : string(fragment, "realHeartRate").split(",")) {
                if (!rate.trim().isEmpty()) {
                    bySpeed.computeIfAbsent(speed, s -> new ArrayList<>()).add(Integer.parseInt(rate.trim()));
                }
            }
        }
        List<Map<String, Object>> scatter = new ArrayList<>(), average = new ArrayList<>();
        for (Map.Entry<Double, List<Integer>> entry : bySpeed.entrySet()) {
            Map<String, Object> point = new HashMap<>();
            point.put("key", entry.getKey());
            point.put("valueList", entry.getValue());
            scatter.add(point);
            Map<String, Object> mean = new HashMap<>();
            mean.put("key", entry.getKey());
            mean.put("value", entry.getValue().stream().mapToInt(Integer::intValue).average().orElse(0));
            average.add(mean);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("sportId", sportId);
        data.put("heartRate", string(session, "heartRate"));
        data.put("speedMin", bySpeed.isEmpty() ? "0" : String.valueOf(((java.util.TreeMap<Double, List<Integer>>) bySpeed).firstKey()));
        data.put("speedMax", bySpeed.isEmpty() ? "0" : String.valueOf(((java.util.TreeMap<Double, List<Integer>>) bySpeed).lastKey()));
        data.put("goalRateMin", string(session, "heartRateLow"));
        data.put("goalRateMax", string(session, "heartRateHigh"));
        data.put("scatterList", scatter);
        data.put("averageList", average);
        return server.ok(data);
    }

    /** The newest record of the account's family members in these records whose key has the value. */
    private static JsonObject find(AppServer.Account account, Map<String, List<JsonObject>> records, String key, String value) {
        for (Map<String, Object> member : account.family) {
            for (JsonObject record : records.getOrDefault(String.valueOf(member.get("id")), new ArrayList<>())) {
                if (!value.isEmpty() && value.equals(string(record, key))) {
                    return record;
                }
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
