/*
 * Stand-in for the server's ECG endpoints (app/customer/electrocardio/...): it keeps each record as
 * the app sent it, lists a family member's records page by page, counts the statistics of a period
 * from the kept records, and answers a record's detail with an AF screening that it works out from
 * the record's own uploaded ECG (R peaks found in the samples, the irregularity of the RR intervals),
 * leaving out the seconds that the uploaded flag file marks as lead-off.
 */
package com.renvitia.inticaremr.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class EcgArea extends AppServer.Area {

    /** Samples a second in the app's ECG file; each written as "%05d," (mV × 1000). */
    static final int RATE = 250;
    /** The beats of one screening window, and the mean successive RR change (of the mean RR) above which it is irregular. */
    static final int WINDOW_BEATS = 8;
    static final double IRREGULAR = 0.12;
    /** The app's name and code of atrial fibrillation (its disease list, DiseaseTypeBO.AF_3). */
    static final String AF_NAME = "心房颤动";
    static final int AF_CODE = 16, OBS_CODE = 100;

    private final Map<String, List<JsonObject>> records;

    public EcgArea(AppServer server) {
        super(server);
        records = server.kind("electrocardio");
    }

    @Override
    protected MockResponse answer(String path, JsonObject body, RecordedRequest request, AppServer.Account account) {
        if (account == null) {
            return null;
        }
        switch (path) {
            case "/app/customer/electrocardio/add": {
                String id = UUID.randomUUID().toString();
                body.addProperty("id", id);
                if (!body.has("flag")) {
                    body.addProperty("flag", "F"); // no doctor asked about it yet
                }
                MockResponse kept = server.addRecord(records, account, body);
                if (AppServer.member(account, AppServer.string(body, "familyId")) == null) {
                    return kept;
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("electrocardioId", id);
                return server.ok(data);
            }
            case "/app/customer/electrocardio/records": {
                List<JsonObject> all = inPeriod(account, body);
                int size = body.get("pageSize").getAsInt();
                int from = Math.min(all.size(), (body.get("page").getAsInt() - 1) * size);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (JsonObject record : all.subList(from, Math.min(all.size(), from + size))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    String begin = AppServer.string(record, "beginTime");
                    row.put("date", begin.split(" ")[0]);
                    row.put("time", begin);
                    row.put("averageHr", record.get("averageHr").getAsInt());
                    row.put("abnormal", abnormal(record).size());
                    row.put("ecgId", AppServer.string(record, "id"));
                    rows.add(row);
                }
                return server.ok(rows);
            }
            case "/app/customer/electrocardio/ecg": {
                int abnormal = 0;
                Map<String, Integer> byName = new LinkedHashMap<>();
                List<JsonObject> period = inPeriod(account, body);
                for (JsonObject record : period) {
                    List<JsonObject> events = abnormal(record);
                    abnormal += events.isEmpty() ? 0 : 1;
                    for (JsonObject event : events) {
                        byName.merge(AppServer.string(event, "name"), 1, Integer::sum);
                    }
                }
                List<Map<String, Object>> disease = new ArrayList<>();
                for (Map.Entry<String, Integer> entry : byName.entrySet()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("name", entry.getKey());
                    row.put("total", String.valueOf(entry.getValue()));
                    disease.add(row);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("total", period.size());
                data.put("abnormal", abnormal);
                data.put("disease", disease);
                return server.ok(data);
            }
            case "/app/customer/electrocardio/detail": {
                JsonObject record = find(account, AppServer.string(body, "ecgId"));
                if (record == null) {
                    return server.refuse(AppServer.REFUSED, "记录不存在");
                }
                JsonObject detail = new com.google.gson.JsonParser().parse(record.toString()).getAsJsonObject();
                screen(detail);
                return server.ok(detail);
            }
            default:
                return null;
        }
    }

    /** The member's records whose day lies from "start" to "end" (either may be absent), newest first. */
    private List<JsonObject> inPeriod(AppServer.Account account, JsonObject body) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : AppServer.records(records, account, AppServer.string(body, "familyId"))) {
            String day = AppServer.string(record, "beginTime").split(" ")[0];
            if (day.compareTo(AppServer.string(body, "start")) >= 0
                    && (AppServer.string(body, "end").isEmpty() || day.compareTo(AppServer.string(body, "end")) <= 0)) {
                found.add(record);
            }
        }
        found.sort((a, b) -> AppServer.string(b, "beginTime").compareTo(AppServer.string(a, "beginTime")));
        return found;
    }

    /** The record's disease events that are abnormal (interference, OBS, is not). */
    private static List<JsonObject> abnormal(JsonObject record) {
        List<JsonObject> events = new ArrayList<>();
        if (record.has("ecgDisease") && record.get("ecgDisease").isJsonArray()) {
            for (JsonElement event : record.getAsJsonArray("ecgDisease")) {
                JsonObject e = event.getAsJsonObject();
                if (!e.has("diseaseType") || e.get("diseaseType").getAsInt() != OBS_CODE) {
                    events.add(e);
                }
            }
        }
        return events;
    }

    private JsonObject find(AppServer.Account account, String id) {
        for (Map<String, Object> member : account.family) {
            for (JsonObject record : records.getOrDefault((String) member.get("id"), new ArrayList<>())) {
                if (id.equals(AppServer.string(record, "id"))) {
                    return record;
                }
            }
        }
        return null;
    }

    /**
     * The AF screening of a record from its uploaded ECG: afFlag "T" once screened ("F" while its
     * ECG is not there to read); the AF share of the day (06:00-22:00) and night seconds measured
     * ("-1" with none measured), the longest AF episode in seconds, and each episode as a suspect
     * event at its first sample.
     */
    void screen(JsonObject record) {
        int[] ecg = numbers(server.file(AppServer.string(record, "ecgFileId")));
        if (ecg == null || ecg.length < RATE) {
            record.addProperty("afFlag", "F");
            return;
        }
        int seconds = ecg.length / RATE;
        boolean[] leadOff = new boolean[seconds];
        int[] flags = numbers(server.file(AppServer.string(record, "onFlagFileId")));
        for (int s = 0; flags != null && s < seconds && s * 6 + 1 < flags.length; s++) {
            leadOff[s] = flags[s * 6 + 1] != 0;
        }
        boolean[] af = new boolean[seconds];
        List<Integer> peaks = peaks(ecg);
        for (int k = 0; k + WINDOW_BEATS < peaks.size(); k++) {
            double sum = 0, change = 0;
            for (int j = k; j < k + WINDOW_BEATS; j++) {
                int rr = peaks.get(j + 1) - peaks.get(j);
                sum += rr;
                if (j > k) {
                    change += Math.abs(rr - (peaks.get(j) - peaks.get(j - 1)));
                }
            }
            boolean off = false;
            for (int s = peaks.get(k) / RATE; s <= peaks.get(k + WINDOW_BEATS) / RATE && s < seconds; s++) {
                off |= leadOff[s];
            }
            if (!off && change / (WINDOW_BEATS - 1) / (sum / WINDOW_BEATS) > IRREGULAR) {
                for (int s = peaks.get(k) / RATE; s < peaks.get(k + WINDOW_BEATS) / RATE && s < seconds; s++) {
                    af[s] = true;
                }
            }
        }
        Calendar clock = Calendar.getInstance();
        clock.setTime(time(AppServer.string(record, "beginTime")));
        int[] measured = new int[2], fibrillating = new int[2]; // [day, night]
        int longest = 0, run = 0;
        JsonArray suspects = new JsonArray();
        for (int s = 0; s < seconds; s++, clock.add(Calendar.SECOND, 1)) {
            int hour = clock.get(Calendar.HOUR_OF_DAY);
            int night = hour >= 22 || hour < 6 ? 1 : 0;
            measured[night] += leadOff[s] ? 0 : 1;
            fibrillating[night] += af[s] ? 1 : 0;
            run = af[s] ? run + 1 : 0;
            longest = Math.max(longest, run);
            if (run == 1) {
                JsonObject event = new JsonObject();
                event.addProperty("name", AF_NAME);
                event.addProperty("diseaseType", AF_CODE);
                event.addProperty("position", s * RATE);
                event.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(clock.getTime()));
                event.addProperty("ensure", "0");
                suspects.add(event);
            }
        }
        record.addProperty("afFlag", "T");
        record.addProperty("dayTimeAfBurden", burden(fibrillating[0], measured[0]));
        record.addProperty("nightTimeAfBurden", burden(fibrillating[1], measured[1]));
        record.addProperty("longestAf", String.valueOf(longest));
        record.add("suspectList", suspects);
    }

    private static String burden(int af, int measured) {
        return measured == 0 ? "-1" : String.valueOf(Math.round(af * 10000.0 / measured) / 10000.0);
    }

    /**
     * R peaks: in each two-second block, the local maxima above 60 % of the way from the block's mean
     * to its top, at least 200 ms apart; a block whose swing is under a third of the record's median
     * swing (a flat line, a pause) holds none.
     */
    static List<Integer> peaks(int[] ecg) {
        int block = 2 * RATE, blocks = ecg.length / block;
        double[] mean = new double[blocks];
        int[] top = new int[blocks];
        double[] swing = new double[blocks];
        for (int b = 0; b < blocks; b++) {
            top[b] = Integer.MIN_VALUE;
            for (int i = b * block; i < (b + 1) * block; i++) {
                mean[b] += ecg[i] / (double) block;
                top[b] = Math.max(top[b], ecg[i]);
            }
            swing[b] = top[b] - mean[b];
        }
        double[] sorted = swing.clone();
        java.util.Arrays.sort(sorted);
        double median = blocks == 0 ? 0 : sorted[blocks / 2];
        List<Integer> peaks = new ArrayList<>();
        for (int b = 0; b < blocks; b++) {
            if (swing[b] < median / 3 || swing[b] <= 0) {
                continue;
            }
            double threshold = mean[b] + 0.6 * swing[b];
            for (int i = Math.max(1, b * block); i < (b + 1) * block && i + 1 < ecg.length; i++) {
                if (ecg[i] >= threshold && ecg[i] >= ecg[i - 1] && ecg[i] > ecg[i + 1]
                        && (peaks.isEmpty() || i - peaks.get(peaks.size() - 1) >= RATE / 5)) {
                    peaks.add(i);
                }
            }
        }
        return peaks;
    }

    /** The comma-separated numbers of the one file in an uploaded zip, or null. */
    private static int[] numbers(byte[] zip) {
        if (zip == null) {
            return null;
        }
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            if (in.getNextEntry() == null) {
                return null;
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            List<Integer> values = new ArrayList<>();
            for (String token : new String(text.toByteArray(), StandardCharsets.US_ASCII).split(",")) {
                if (!token.trim().isEmpty()) {
                    values.add((int) Math.round(Double.parseDouble(token.trim())));
                }
            }
            return values.stream().mapToInt(Integer::intValue).toArray();
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    private static Date time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (ParseException e) {
            return new Date(0);
        }
    }
}
