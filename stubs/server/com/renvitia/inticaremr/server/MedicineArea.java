/*
 * Stand-in for the app server's medication endpoints (part of AppServer's stand-in): the medicine
 * catalogue (its types and medicines, seeded in seed.json under "medicineTypes" and "medicines",
 * searched by type and by the text sent), and a member's medication reminders (taskdrug): kept as
 * the app adds, edits and deletes them, each listed for every day from the day it was made, with
 * that day's doses worked out from its frequency and each dose's taken state kept per day.
 */
package com.renvitia.inticaremr.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class MedicineArea extends AppServer.Area {

    /** The frequencies MieMakeActivity offers, once to four times a day, and the doses' clock times for each. */
    static final List<String> FREQUENCIES = Arrays.asList("每日一次", "每日两次", "每日三次", "每日四次");
    static final String[][] DOSE_TIMES = {{"08:00"}, {"08:00", "20:00"}, {"08:00", "12:00", "18:00"},
            {"08:00", "12:00", "18:00", "22:00"}};

    private final Gson gson = new Gson();
    private final Map<String, List<JsonObject>> reminders;
    /** The doses taken, as "reminder id/yyyy-MM-dd/HH:mm". */
    private final Set<String> taken = ConcurrentHashMap.newKeySet();

    public MedicineArea(AppServer server) {
        super(server);
        reminders = server.kind("taskDrug");
    }

    @Override
    protected MockResponse answer(String path, JsonObject body, RecordedRequest request, AppServer.Account account) {
        String prefix = "/app/customer/taskdrug/";
        if (path.startsWith(prefix + "delete/") || path.startsWith(prefix + "finish/") || path.startsWith(prefix + "cancel/")) {
            String[] parts = path.substring(prefix.length()).split("/");
            JsonObject reminder = reminder(account, parts[1]);
            if (reminder == null) {
                return server.refuse(AppServer.REFUSED, "用药提醒不存在");
            }
            String dose = parts[1] + "/" + LocalDate.now() + "/" + okhttp3.HttpUrl.parse("http://server" + request.getPath()).queryParameter("time");
            if (parts[0].equals("delete")) {
                reminders.get(AppServer.string(reminder, "familyId")).remove(reminder);
            } else if (parts[0].equals("finish")) {
                taken.add(dose);
            } else {
                taken.remove(dose);
            }
            return server.ok(null);
        }
        switch (path) {
            case "/app/customer/medicinetype/views":
                return server.ok(server.seed("medicineTypes"));
            case "/app/customer/medicine/views": {
                // The medicines of the type whose names hold the text sent, one page from pageNum 1.
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement medicine : server.seed("medicines").getAsJsonArray()) {
                    JsonObject entry = medicine.getAsJsonObject();
                    if (entry.get("type").getAsInt() == body.get("type").getAsInt()
                            && AppServer.string(entry, "name").contains(AppServer.string(body, "name"))) {
                        JsonObject shown = new JsonObject();
                        shown.addProperty("name", AppServer.string(entry, "name"));
                        shown.addProperty("unit", AppServer.string(entry, "unit"));
                        found.add(shown);
                    }
                }
                int size = body.get("numPerPage").getAsInt();
                int from = Math.min(found.size(), (body.get("pageNum").getAsInt() - 1) * size);
                return server.ok(found.subList(from, Math.min(found.size(), from + size)));
            }
            case "/app/customer/taskdrug/add":
                body.addProperty("id", UUID.randomUUID().toString());
                body.addProperty("startDate", LocalDate.now().toString());
                body.add("drugUnit", body.remove("doseUnit"));
                return server.addRecord(reminders, account, body);
            case "/app/customer/taskdrug/edit": {
                JsonObject reminder = reminder(account, AppServer.string(body, "id"));
                if (reminder == null) {
                    return server.refuse(AppServer.REFUSED, "用药提醒不存在");
                }
                reminder.addProperty("taskTime", AppServer.string(body, "taskTime"));
                reminder.addProperty("drugTime", AppServer.string(body, "drugTime"));
                reminder.addProperty("dose", Double.parseDouble(AppServer.string(body, "dose")));
                return server.ok(null);
            }
            case "/app/customer/taskdrug/views":
                return day(account, AppServer.string(body, "familyId"), AppServer.string(body, "medicTime"));
            default:
                return null;
        }
    }

    /** One of the account's reminders by its id, or null. */
    private JsonObject reminder(AppServer.Account account, String id) {
        for (Map<String, Object> member : account.family) {
            for (JsonObject reminder : AppServer.records(reminders, account, (String) member.get("id"))) {
                if (id.equals(AppServer.string(reminder, "id"))) {
                    return reminder;
                }
            }
        }
        return null;
    }

    /**
     * The reminders made by that day, each with the day's doses and whether each was taken, and
     * the share of the day's doses taken as "NN%". Several frequencies ticked count as the most
     * frequent of them.
     */
    private MockResponse day(AppServer.Account account, String familyId, String date) {
        List<JsonObject> list = new ArrayList<>();
        int doses = 0, done = 0;
        for (JsonObject reminder : AppServer.records(reminders, account, familyId)) {
            if (AppServer.string(reminder, "startDate").compareTo(date) > 0) {
                continue;
            }
            int frequency = 0;
            for (String ticked : AppServer.string(reminder, "taskTime").split(",")) {
                frequency = Math.max(frequency, FREQUENCIES.indexOf(ticked) + 1);
            }
            List<Map<String, Object>> records = new ArrayList<>();
            for (String time : frequency == 0 ? new String[0] : DOSE_TIMES[frequency - 1]) {
                Map<String, Object> dose = new LinkedHashMap<>();
                boolean took = taken.contains(AppServer.string(reminder, "id") + "/" + date + "/" + time);
                dose.put("time", time);
                dose.put("status", took ? 1 : 0);
                records.add(dose);
                doses++;
                done += took ? 1 : 0;
            }
            JsonObject shown = gson.fromJson(reminder, JsonObject.class);
            shown.add("taskDrugRecords", gson.toJsonTree(records));
            list.add(shown);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("msg", "成功");
        answer.put("data", list);
        answer.put("medicProgress", (doses == 0 ? 0 : Math.round(100f * done / doses)) + "%");
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(answer));
    }
}
