/*
 * Stand-in for the app server's doctor and question endpoints (part of AppServer, which can't be had
 * here). A family member's questions are kept as the app sent them, with the conversation that
 * follows; the doctors are the seed's "doctors" (written by the back office), bound to a member by
 * scanning a doctor's QR code. The doctor's side is answer(): what the doctor's app would send.
 */
package com.renvitia.inticaremr.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class QuestionArea extends AppServer.Area {

    private final Map<String, List<JsonObject>> questions;
    /** Per family member: {"doctorId"} of each doctor bound to it, newest first. */
    private final Map<String, List<JsonObject>> bindings;

    public QuestionArea(AppServer server) {
        super(server);
        questions = server.kind("question");
        bindings = server.kind("doctorBinding");
    }

    @Override
    protected MockResponse answer(String path, JsonObject body, RecordedRequest request, AppServer.Account account) {
        if (path.equals("/api/customer/web/appbinding")) {
            // The QR code's doctor bound to the member sent; an api/ call, so the member names its account.
            String familyId = AppServer.string(body, "familyId"), doctorId = AppServer.string(body, "doctorId");
            AppServer.Account owner = server.accountOf(familyId);
            if (owner == null || doctor(doctorId) == null) {
                return server.refuse(AppServer.REFUSED, owner == null ? "家庭成员不存在" : "医生不存在");
            }
            if (!doctorIds(familyId).contains(doctorId)) {
                JsonObject binding = new JsonObject();
                binding.addProperty("doctorId", doctorId);
                server.post("doctorBinding", familyId, binding);
            }
            return server.ok(null);
        }
        if (account == null) {
            return null;
        }
        if (path.startsWith("/app/customer/doctors/")) {
            List<JsonObject> doctors = new ArrayList<>();
            String familyId = path.substring("/app/customer/doctors/".length());
            if (AppServer.member(account, familyId) != null) {
                for (String id : doctorIds(familyId)) {
                    doctors.add(doctor(id));
                }
            }
            return server.ok(doctors);
        }
        if (path.startsWith("/app/customer/doctor/view/")) {
            JsonObject doctor = doctor(path.substring("/app/customer/doctor/view/".length()));
            return doctor == null ? server.refuse(AppServer.REFUSED, "医生不存在") : server.ok(doctor);
        }
        if (path.startsWith("/app/customer/question/detailsMain/")) {
            JsonObject question = question(account, path.substring("/app/customer/question/detailsMain/".length()));
            return question == null ? server.refuse(AppServer.REFUSED, "咨询不存在") : server.ok(question);
        }
        if (path.startsWith("/app/customer/question/endMain/")) {
            // endMain/{familyId}/{mainQuestionId}: the member's own question closes.
            String[] ids = path.substring("/app/customer/question/endMain/".length()).split("/");
            JsonObject question = question(account, ids[1]);
            if (question == null || !ids[0].equals(AppServer.string(question, "familyId"))) {
                return server.refuse(AppServer.REFUSED, "咨询不存在");
            }
            question.addProperty("finish", "T");
            return server.ok(null);
        }
        switch (path) {
            case "/app/customer/question/addMain": {
                JsonObject question = new JsonObject();
                question.addProperty("id", UUID.randomUUID().toString());
                question.addProperty("familyId", AppServer.string(body, "familyId"));
                question.addProperty("content", AppServer.string(body, "content"));
                question.addProperty("picUrl", AppServer.string(body, "picUrl"));
                question.addProperty("reports", AppServer.string(body, "reports"));
                // The number of ECG reports attached ("id1,id2").
                question.addProperty("count", AppServer.string(body, "reports").isEmpty() ? 0
                        : AppServer.string(body, "reports").split(",").length);
                question.addProperty("date", now());
                question.addProperty("answered", "F");
                question.addProperty("finish", "F");
                question.addProperty("appraiseFlag", "F");
                question.add("types", new JsonArray());
                question.add("askAndAnswers", new JsonArray());
                MockResponse kept = server.addRecord(questions, account, question);
                // Each attached ECG record of the member now has a doctor asked about it.
                for (JsonObject record : AppServer.records(server.kind("electrocardio"), account, AppServer.string(body, "familyId"))) {
                    if (("," + AppServer.string(body, "reports") + ",").contains("," + AppServer.string(record, "id") + ",")) {
                        record.addProperty("flag", "T");
                    }
                }
                return kept;
            }
            case "/app/customer/question/listMain": {
                // The member's questions, all of them for an empty "finish", else those finished ("T") or not.
                List<JsonObject> list = new ArrayList<>();
                String finish = AppServer.string(body, "finish");
                for (JsonObject question : AppServer.records(questions, account, AppServer.string(body, "familyId"))) {
                    if (finish.isEmpty() || finish.equals(AppServer.string(question, "finish"))) {
                        list.add(question);
                    }
                }
                return server.ok(list);
            }
            case "/app/customer/question/addAskAnswer": {
                JsonObject question = question(account, AppServer.string(body, "mainQuestionId"));
                if (question == null || !AppServer.string(body, "customerFamilyId").equals(AppServer.string(question, "familyId"))) {
                    return server.refuse(AppServer.REFUSED, "咨询不存在");
                }
                JsonObject ask = new JsonObject();
                ask.addProperty("type", "C");
                ask.add("content", body.get("content"));
                ask.add("picUrl", body.get("picUrl"));
                ask.addProperty("dateString", now());
                question.getAsJsonArray("askAndAnswers").add(ask);
                return server.ok(null);
            }
            case "/app/customer/question/commentMain": {
                JsonObject question = question(account, AppServer.string(body, "id"));
                if (question == null) {
                    return server.refuse(AppServer.REFUSED, "咨询不存在");
                }
                question.addProperty("comment", AppServer.string(body, "comment"));
                question.add("commentScore", body.get("commentScore"));
                question.addProperty("appraiseFlag", "T");
                return server.ok(null);
            }
            default:
                return null;
        }
    }

    /**
     * What the doctor's app sends: the doctor's answer to a question, added to its conversation,
     * which then counts as answered.
     */
    public void answer(String questionId, String doctorId, String text) {
        for (List<JsonObject> list : questions.values()) {
            for (JsonObject question : list) {
                if (questionId.equals(AppServer.string(question, "id"))) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("type", "D");
                    reply.addProperty("content", text);
                    reply.addProperty("dateString", now());
                    reply.add("doctor", doctor(doctorId));
                    question.getAsJsonArray("askAndAnswers").add(reply);
                    question.addProperty("answered", "T");
                }
            }
        }
    }

    /** A question of one of the account's family members, or null. */
    private JsonObject question(AppServer.Account account, String id) {
        for (Map<String, Object> member : account.family) {
            for (JsonObject question : AppServer.records(questions, account, (String) member.get("id"))) {
                if (id.equals(AppServer.string(question, "id"))) {
                    return question;
                }
            }
        }
        return null;
    }

    private List<String> doctorIds(String familyId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject binding : bindings.getOrDefault(familyId, new ArrayList<>())) {
            ids.add(AppServer.string(binding, "doctorId"));
        }
        return ids;
    }

    /** A seeded doctor by id, or null. */
    private JsonObject doctor(String id) {
        for (JsonElement doctor : server.seed("doctors").getAsJsonArray()) {
            if (id.equals(AppServer.string(doctor.getAsJsonObject(), "id"))) {
                return doctor.getAsJsonObject();
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
