/*
 * Stand-in for the app's backend (Constant.BASE_URL and BASE_URL_DOCTOR), which can't be had here.
 * An in-memory server answering the endpoints of HttpInterface that the app calls, in the shape of
 * their Result classes ({code, msg, data}; a refusal has a non-zero code and a message). It runs as
 * the dispatcher of an okhttp MockWebServer on 127.0.0.1, started by the start command and by tests.
 * The SMS gateway can't be had either: the code it would text is kept, readable with lastCode().
 * Accounts, tokens, family members and files are kept here; each further group of endpoints is an
 * Area of its own beside this file, listed in AREAS, which keeps its records in the shared store.
 */
package com.renvitia.inticaremr.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class AppServer extends Dispatcher {

    /** Refusal codes; 17 is the one RetrofitClient reads as "long token refused". */
    static final int REFUSED = 1, TOKEN_REFUSED = 17;

    /** How long a short token lives (the app's comment: two minutes). */
    public long shortTokenMillis = 2 * 60 * 1000;

    private final Gson gson = new Gson();
    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accountsByPhone = new ConcurrentHashMap<>();
    private final Map<String, Account> accountsByLongToken = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The records kept by kind ("glucose", "stressTest", ...), then per family member id, newest first. */
    private final Map<String, Map<String, List<JsonObject>>> store = new ConcurrentHashMap<>();
    private final Map<Class<?>, Area> areas = new LinkedHashMap<>();
    private String baseUrl = "";

    /** A group of endpoints: its answer to a request, or null when the path is not one of its own. */
    public abstract static class Area {
        protected final AppServer server;

        protected Area(AppServer server) {
            this.server = server;
        }

        /** account is the caller's for an app/ path, null for an api/ path. */
        protected abstract MockResponse answer(String path, JsonObject body, RecordedRequest request, Account account);
    }

    /** The areas beside this file, asked in turn for what this file does not answer. */
    private static final List<java.util.function.Function<AppServer, Area>> AREAS = new ArrayList<>();

    static {
        AREAS.add(EcgArea::new);
        AREAS.add(PressureArea::new);
        AREAS.add(GlucoseArea::new);
        AREAS.add(HomeArea::new);
        AREAS.add(SportArea::new);
        AREAS.add(QuestionArea::new);
        AREAS.add(MedicineArea::new);
        AREAS.add(SixArea::new);
        AREAS.add(HrvArea::new);
    }

    public static class Account {
        String id = UUID.randomUUID().toString();
        String telephone;
        String password;
        String longToken;
        final List<Map<String, Object>> family = new ArrayList<>();
    }

    static class Session {
        Account account;
        long expires;
    }

    public AppServer() throws IOException {
        seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (java.util.function.Function<AppServer, Area> area : AREAS) {
            Area made = area.apply(this);
            areas.put(made.getClass(), made);
        }
    }

    /** One of the areas, for what a test does on the server's side (a doctor's answer, say). */
    public <T extends Area> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    /** The seed data that others (doctors, catalogues) wrote. */
    JsonElement seed(String key) {
        return seed.get(key);
    }

    String baseUrl() {
        return baseUrl;
    }

    /** Keeps a file's bytes; its id, served at baseUrl() + "file/" + id. */
    String keepFile(byte[] data) {
        String id = UUID.randomUUID().toString();
        files.put(id, data);
        return id;
    }

    /** An object of the seed data by its "id", wherever it stands (a doctor's prescription, say); null if none. */
    JsonObject seedRecord(String id) {
        java.util.Deque<JsonElement> open = new java.util.ArrayDeque<>(java.util.Collections.singleton(seed));
        while (!open.isEmpty()) {
            JsonElement element = open.pop();
            if (element.isJsonArray()) {
                element.getAsJsonArray().forEach(open::push);
            } else if (element.isJsonObject()) {
                if (id.equals(string(element.getAsJsonObject(), "id"))) {
                    return element.getAsJsonObject();
                }
                element.getAsJsonObject().entrySet().forEach(entry -> open.push(entry.getValue()));
            }
        }
        return null;
    }

    /** The bytes of an uploaded file, by its URL (filePath) or its id; null if none. */
    byte[] file(String urlOrId) {
        return files.get(urlOrId.substring(urlOrId.lastIndexOf('/') + 1));
    }

    /** The records of one kind, per family member id. */
    Map<String, List<JsonObject>> kind(String kind) {
        return store.computeIfAbsent(kind, k -> new ConcurrentHashMap<>());
    }

    /**
     * What the server's other side (a doctor's app, the back office) writes for a family member: a
     * record of the given kind, newest first, as the doctor's app would have stored it.
     */
    public void post(String kind, String familyId, JsonObject record) {
        kind(kind).computeIfAbsent(familyId, id -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(0, record);
    }

    /** The records of a kind kept for a family member (what the app sent, newest first). */
    public List<JsonObject> records(String kind, String familyId) {
        return kind(kind).getOrDefault(familyId, new ArrayList<>());
    }

    /** The account that holds this family member, or null. */
    Account accountOf(String familyId) {
        for (Account account : accountsByPhone.values()) {
            if (member(account, familyId) != null) {
                return account;
            }
        }
        return null;
    }

    private MockResponse areas(String path, JsonObject body, RecordedRequest request, Account account) {
        for (Area area : areas.values()) {
            MockResponse answer = area.answer(path, body, request, account);
            if (answer != null) {
                return answer;
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The server's own address, for the URLs of uploaded files. */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The SMS code the server would have texted to this phone, or null. */
    public String lastCode(String telephone) {
        return codes.get(telephone);
    }

    /** Makes every short token given so far run out, as time would. */
    public void expireShortTokens() {
        for (Session session : sessions.values()) {
            session.expires = 0;
        }
    }

    /** An account as registering would leave it: phone, MD5 password, a main member with no profile. */
    public void addAccount(String telephone, String passwordMd5) {
        Account account = new Account();
        account.telephone = telephone;
        account.password = passwordMd5;
        account.longToken = token();
        Map<String, Object> main = new LinkedHashMap<>();
        main.put("id", UUID.randomUUID().toString());
        main.put("telephone", telephone);
        main.put("mainFlag", "T");
        for (String key : Arrays.asList("familyName", "familyImg", "sex", "birthday", "height", "weight")) {
            main.put(key, "");
        }
        account.family.add(main);
        accountsByPhone.put(telephone, account);
        accountsByLongToken.put(account.longToken, account);
    }

    /** The account's family members, the main one first. */
    public List<Map<String, Object>> family(String telephone) {
        return accountsByPhone.get(telephone).family;
    }

    /** The main family member's stored profile. */
    public Map<String, Object> mainMember(String telephone) {
        return accountsByPhone.get(telephone).family.get(0);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath().split("\\?")[0];
        try {
            if (path.startsWith("/file/")) {
                byte[] data = files.get(path.substring("/file/".length()));
                return data == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(new Buffer().write(data));
            }
            if (path.startsWith("/api/")) {
                return api(path, request);
            }
            if (path.startsWith("/app/")) {
                Session session = sessions.get(String.valueOf(request.getHeader("shortToken")));
                if (session == null || session.expires < System.currentTimeMillis()) {
                    return new MockResponse().setResponseCode(401);
                }
                return app(path, request, session.account);
            }
        } catch (RuntimeException e) {
            return new MockResponse().setResponseCode(400);
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse api(String path, RecordedRequest request) {
        JsonObject body = jsonBody(request);
        switch (path) {
            case "/api/customer/gettoken": {
                Account account = accountsByLongToken.get(string(body, "longToken"));
                if (account == null) {
                    return refuse(TOKEN_REFUSED, "登录已过期，请重新登录");
                }
                Map<String, Object> data = new HashMap<>();
                data.put("shortToken", session(account));
                return ok(data);
            }
            case "/api/send/valid/code":
            case "/api/customer/send/valid/code": {
                String telephone = string(body, "telephone");
                if (!telephone.matches("1[3-9]\\d{9}")) {
                    return refuse(REFUSED, "手机号格式不正确");
                }
                codes.put(telephone, String.format("%06d", random.nextInt(1000000)));
                return ok(null);
            }
            case "/api/customer/register": {
                String telephone = string(body, "username");
                if (accountsByPhone.containsKey(telephone)) {
                    return refuse(REFUSED, "该手机号已注册");
                }
                if (!checkCode(telephone, string(body, "verification"))) {
                    return refuse(REFUSED, "验证码错误");
                }
                addAccount(telephone, string(body, "password"));
                return ok(customer(accountsByPhone.get(telephone)));
            }
            case "/api/customer/login": {
                Account account = accountsByPhone.get(string(body, "username"));
                if (account == null) {
                    return refuse(REFUSED, "该手机号未注册");
                }
                if (!account.password.equals(string(body, "password"))) {
                    return refuse(REFUSED, "密码错误");
                }
                return ok(customer(account));
            }
            case "/api/customer/repass": {
                Account account = accountsByPhone.get(string(body, "username"));
                if (account == null) {
                    return refuse(REFUSED, "该手机号未注册");
                }
                if (!checkCode(account.telephone, string(body, "verification"))) {
                    return refuse(REFUSED, "验证码错误");
                }
                account.password = string(body, "password");
                return ok(null);
            }
            default:
                return areas(path, body, request, null);
        }
    }

    private MockResponse app(String path, RecordedRequest request, Account account) {
        if (path.startsWith("/app/fileupload/")) {
            String id = keepFile(multipartFile(request));
            Map<String, Object> data = new HashMap<>();
            data.put("id", id);
            data.put("filePath", baseUrl + "file/" + id);
            return ok(data);
        }
        JsonObject body = jsonBody(request);
        if (path.startsWith("/app/customer/family/edit/")) {
            Map<String, Object> member = member(account, path.substring("/app/customer/family/edit/".length()));
            if (member == null) {
                return refuse(REFUSED, "家庭成员不存在");
            }
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                if (!field.getValue().isJsonNull()) {
                    member.put(field.getKey(), field.getValue().getAsString());
                }
            }
            return ok(null);
        }
        switch (path) {
            case "/app/customer/logout":
                sessions.values().removeIf(session -> session.account == account);
                return ok(null);
            case "/app/customer/editpassword":
                if (!account.password.equals(string(body, "password"))) {
                    return refuse(REFUSED, "原密码错误");
                }
                account.password = string(body, "newpassword");
                return ok(null);
            case "/app/customer/family/views":
                return ok(account.family);
            case "/app/customer/family/add": {
                // A member the account holder adds: the fields sent, with an id, never the main one.
                Map<String, Object> member = new LinkedHashMap<>();
                member.put("id", UUID.randomUUID().toString());
                for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                    member.put(field.getKey(), field.getValue().isJsonNull() ? "" : field.getValue().getAsString());
                }
                member.put("mainFlag", "F");
                account.family.add(member);
                return ok(null);
            }
            case "/app/customer/family/del": {
                Map<String, Object> member = member(account, string(body, "familyId"));
                if (member == null || "T".equals(member.get("mainFlag"))) {
                    return refuse(REFUSED, "家庭成员不存在");
                }
                account.family.remove(member);
                return ok(null);
            }
            case "/app/customer/edittelephone": {
                String telephone = string(body, "telephone");
                if (accountsByPhone.containsKey(telephone)) {
                    return refuse(REFUSED, "该手机号已注册");
                }
                if (!checkCode(telephone, string(body, "verification"))) {
                    return refuse(REFUSED, "验证码错误");
                }
                accountsByPhone.remove(account.telephone);
                account.telephone = telephone;
                accountsByPhone.put(telephone, account);
                return ok(null);
            }
            case "/app/customer/feedback/sendFeedback":
                // Kept under the account's main member, as sent (telephone, content).
                post("feedback", (String) account.family.get(0).get("id"), body);
                return ok(null);
            default:
                return areas(path, body, request, account);
        }
    }

    /** Keeps a record sent for one of the account's family members ("familyId"). */
    MockResponse addRecord(Map<String, List<JsonObject>> records, Account account, JsonObject body) {
        String familyId = string(body, "familyId");
        if (member(account, familyId) == null) {
            return refuse(REFUSED, "家庭成员不存在");
        }
        records.computeIfAbsent(familyId, id -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(0, body);
        return ok(null);
    }

    /** The records of one of the account's family members; none for anyone else. */
    static List<JsonObject> records(Map<String, List<JsonObject>> records, Account account, String familyId) {
        return member(account, familyId) == null ? new ArrayList<>() : records.getOrDefault(familyId, new ArrayList<>());
    }

    private Map<String, Object> customer(Account account) {
        Map<String, Object> main = account.family.get(0);
        Map<String, Object> data = new HashMap<>(main);
        data.put("id", account.id);
        data.put("familyId", main.get("id"));
        data.put("longToken", account.longToken);
        data.put("shortToken", session(account));
        return data;
    }

    static Map<String, Object> member(Account account, String familyId) {
        for (Map<String, Object> member : account.family) {
            if (familyId.equals(member.get("id"))) {
                return member;
            }
        }
        return null;
    }

    private String session(Account account) {
        Session session = new Session();
        session.account = account;
        session.expires = System.currentTimeMillis() + shortTokenMillis;
        String token = token();
        sessions.put(token, session);
        return token;
    }

    private boolean checkCode(String telephone, String code) {
        return code != null && code.equals(codes.remove(telephone));
    }

    private String token() {
        return new BigInteger(128, random).toString(16);
    }

    MockResponse ok(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("msg", "成功");
        answer.put("data", data);
        return json(answer);
    }

    MockResponse refuse(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return json(answer);
    }

    private MockResponse json(Object answer) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(answer));
    }

    private static JsonObject jsonBody(RecordedRequest request) {
        String text = request.getBody().clone().readUtf8();
        return text.trim().startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
    }

    static String string(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    /** The bytes of the part named "file" of a multipart/form-data body. */
    static byte[] multipartFile(RecordedRequest request) {
        String boundary = "--" + request.getHeader("Content-Type").replaceAll(".*boundary=", "");
        byte[] body = request.getBody().clone().readByteArray();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start >= 0 && part.contains("name=\"file\"")) {
                String content = part.substring(start + 4, part.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return new byte[0];
    }
}
