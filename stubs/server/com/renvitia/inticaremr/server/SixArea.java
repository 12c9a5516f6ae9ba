/*
 * Part of the stand-in for the app's backend (see AppServer): the six-minute walk tests. The
 * patient's own exercise-tolerance test (stressTest/addsix, its stop reason and the prescription
 * kept with it) and the doctor-ordered walk: the doctor's order is a "stressTestInfo" record that
 * the doctor's side writes (AppServer.post), the app tells the doctor it starts (doctorsixpush),
 * sends the result (stressTest/doctorsix) and reads the report (stressTest/getSixInfo/{id}) that
 * is put together from the order and the result it sent.
 */
package com.renvitia.inticaremr.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.renvitia.inticaremr.server.AppServer.REFUSED;
import static com.renvitia.inticaremr.server.AppServer.member;
import static com.renvitia.inticaremr.server.AppServer.string;

public class SixArea extends AppServer.Area {

    /** The fields of a walk's result that the report shows among the test's own values. */
    private static final String[] INFO_FIELDS = {"distance", "stopFlag", "maxHeartRate", "ecgFilePath", "ecgFileId", "ecgLocationFile"};

    public SixArea(AppServer server) {
        super(server);
    }

    @Override
    protected MockResponse answer(String path, JsonObject body, RecordedRequest request, AppServer.Account account) {
        if (account == null) {
            return null;
        }
        if (path.startsWith("/app/customer/stressTest/getSixInfo/")) {
            return report(account, path.substring("/app/customer/stressTest/getSixInfo/".length()));
        }
        if (path.startsWith("/app/customer/eprescription/view/")) {
            // The prescription kept with a test: the frequency, duration and goal heart rate it was sent with.
            JsonObject test = find(account, "stressTest", "id", path.substring("/app/customer/eprescription/view/".length()));
            return test == null ? server.refuse(REFUSED, "处方不存在") : server.ok(test);
        }
        switch (path) {
            case "/app/customer/stressTest/addsix": {
                body.addProperty("id", UUID.randomUUID().toString());
                body.addProperty("uploadTime", now());
                MockResponse refused = keep(account, "stressTest", body);
                if (refused != null) {
                    return refused;
                }
                Map<String, Object> data = new HashMap<>();
                data.put("id", string(body, "id"));
                return server.ok(data);
            }
            case "/app/customer/stressTest/stopReason":
            case "/app/customer/doctorsixpush": {
                body.addProperty("time", now());
                MockResponse refused = keep(account, path.endsWith("stopReason") ? "stopReason" : "sixStart", body);
                return refused != null ? refused : server.ok(null);
            }
            case "/app/customer/stressTest/doctorsix": {
                if (find(account, "stressTestInfo", "id", string(body, "stressTestInfoId")) == null) {
                    return server.refuse(REFUSED, "医生未安排该测试");
                }
                MockResponse refused = keep(account, "sixResult", body);
                if (refused != null) {
                    return refused;
                }
                // The order's button is used up: the health assistant no longer offers it.
                for (JsonObject message : server.records("assistant", string(body, "familyId"))) {
                    for (JsonElement button : message.has("buttons") ? message.getAsJsonArray("buttons") : new JsonArray()) {
                        if (string(button.getAsJsonObject(), "id").equals(string(body, "buttonId"))) {
                            message.addProperty("buttonFlag", "F");
                        }
                    }
                }
                return server.ok(null);
            }
            default:
                return null;
        }
    }

    /** Keeps a record for one of the account's family members ("familyId"); a refusal for anyone else. */
    private MockResponse keep(AppServer.Account account, String kind, JsonObject body) {
        if (member(account, string(body, "familyId")) == null) {
            return server.refuse(REFUSED, "家庭成员不存在");
        }
        server.post(kind, string(body, "familyId"), body);
        return null;
    }

    /** The newest record of a kind, among the account's family members', whose key has the value. */
    private JsonObject find(AppServer.Account account, String kind, String key, String value) {
        for (Map<String, Object> member : account.family) {
            for (JsonObject record : server.records(kind, String.valueOf(member.get("id")))) {
                if (!value.isEmpty() && value.equals(string(record, key))) {
                    return record;
                }
            }
        }
        return null;
    }

    /** The doctor's order with the newest result the app sent for it, the stop reason, and the member's profile. */
    private MockResponse report(AppServer.Account account, String id) {
        JsonObject order = find(account, "stressTestInfo", "id", id);
        if (order == null) {
            return server.refuse(REFUSED, "报告不存在");
        }
        JsonObject info = copy(order);
        JsonObject data = new JsonObject();
        JsonObject result = find(account, "sixResult", "stressTestInfoId", id);
        if (result != null) {
            for (String field : INFO_FIELDS) {
                if (result.has(field) && !result.get(field).isJsonNull()) {
                    info.addProperty(field, string(result, field));
                }
            }
            JsonObject six = copy(result);
            six.addProperty("stresstestInfoId", id);
            data.add("stressTestSix", six);
            if (!string(result, "reason").isEmpty()) {
                JsonObject stopReason = new JsonObject();
                stopReason.addProperty("reason", string(result, "reason"));
                if (result.has("symptom") && !result.get("symptom").isJsonNull()) {
                    stopReason.addProperty("symptom", string(result, "symptom"));
                }
                data.add("stopReason", stopReason);
            }
        }
        data.addProperty("id", id);
        data.add("stressTestInfo", info);
        data.add("customerFamily", new Gson().toJsonTree(member(account, string(order, "familyId"))));
        return server.ok(data);
    }

    private static JsonObject copy(JsonObject record) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> field : record.entrySet()) {
            copy.add(field.getKey(), field.getValue());
        }
        return copy;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
