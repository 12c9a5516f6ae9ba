/*
 * Wraps every call this app makes to its backend REST service, plus two helpers for downloading a
 * file to disk. Each method packs its arguments into a field map or path values, adds the cached
 * session token and a request timestamp, and hands the call to Retrofit's asynchronous enqueue, so
 * it returns at once and the result arrives only through the caller's callback. The token and
 * timestamp live in static fields that only the getInstance overloads refresh, so callers are
 * expected to go through getInstance right before each request. Login and the two
 * verification-code requests also attach a SHA-1 signature built from the method, path, JSON body,
 * timestamp and a fixed key.
 */
package com.renvitia.inticaremr.http.core;

import android.content.Context;
import android.text.TextUtils;

import com.renvitia.inticaremr.bean.AtressTestAddBO;
import com.renvitia.inticaremr.bean.BpiRecordBO;
import com.renvitia.inticaremr.bean.EcgDisease;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.bean.FamilyMemberBO;
import com.renvitia.inticaremr.bean.GisRecordBO;
import com.renvitia.inticaremr.bean.HrvRecordBO;
import com.renvitia.inticaremr.bean.HrvUploadResultBO;
import com.renvitia.inticaremr.bean.MieRecordBO;
import com.renvitia.inticaremr.bean.SixMinuteTestUploadBO;
import com.renvitia.inticaremr.bean.SmokeBO;
import com.renvitia.inticaremr.bean.SportBO;
import com.renvitia.inticaremr.bean.SportRecoveryBO;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.base.RetrofitClient;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.FileTool;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.lib.util.Utils;
import com.renvitia.inticaremr.result.AtressTestAddEntyResult;
import com.renvitia.inticaremr.result.AtressTestAddResult;
import com.renvitia.inticaremr.result.AtressTestDetailResult;
import com.renvitia.inticaremr.result.BpiRecordResult;
import com.renvitia.inticaremr.result.BpiStatisticsResult;
import com.renvitia.inticaremr.result.ClinicalResult;
import com.renvitia.inticaremr.result.CustomerResult;
import com.renvitia.inticaremr.result.DoctorListResult;
import com.renvitia.inticaremr.result.DoctorResult;
import com.renvitia.inticaremr.result.EcgAbnormalStatisticsResult;
import com.renvitia.inticaremr.result.EcgPointEntyResult;
import com.renvitia.inticaremr.result.ElectrocardioAddResult;
import com.renvitia.inticaremr.result.ElectrocardioResult;
import com.renvitia.inticaremr.result.FamilyListResult;
import com.renvitia.inticaremr.result.FileEntyResult;
import com.renvitia.inticaremr.result.FindFragmentResult;
import com.renvitia.inticaremr.result.GisRecordResult;
import com.renvitia.inticaremr.result.GisRecordStatisticsResult;
import com.renvitia.inticaremr.result.HealthAssistantListResult;
import com.renvitia.inticaremr.result.HrSpeedResult;
import com.renvitia.inticaremr.result.HrvRecordResult;
import com.renvitia.inticaremr.result.IdCardStatusResult;
import com.renvitia.inticaremr.result.InformationResult;
import com.renvitia.inticaremr.result.MainEntyResult;
import com.renvitia.inticaremr.result.MainQuestionResult;
import com.renvitia.inticaremr.result.MedicResult;
import com.renvitia.inticaremr.result.MedicTypeResult;
import com.renvitia.inticaremr.result.MieRecordResultBO;
import com.renvitia.inticaremr.result.MineEntyResult;
import com.renvitia.inticaremr.result.PushResult;
import com.renvitia.inticaremr.result.QuestDetailResult;
import com.renvitia.inticaremr.result.RecipeResult;
import com.renvitia.inticaremr.result.ShortTokenResult;
import com.renvitia.inticaremr.result.SixMinuteTestListResult;
import com.renvitia.inticaremr.result.SixMinuteTestReportResult;
import com.renvitia.inticaremr.result.SportEntyResult;
import com.renvitia.inticaremr.result.SportMyInfoResult;
import com.renvitia.inticaremr.result.SportRecordsResult;
import com.renvitia.inticaremr.result.SportStatisticsResult;
import com.renvitia.inticaremr.result.VersionResult;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.ByteString;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.GET;

/**
 * Has no instance fields, so the singleton is only a handle; all request state is the static token
 * and timestamp shared by every caller and by the static request methods below.
 */
public class HttpUtils {
    /**
     * Log tag used when zipping fails in uploadHealthFile.
     */
    private static final String TAG = HttpUtils.class.getSimpleName();
    /**
     * Session token read from CacheManager under "SHORT_TOKEN" on every getInstance call and sent
     * with almost every request; it stays null until getInstance has run at least once.
     */
    private static String token;

    /**
     * Lazily created singleton; creation is not synchronized, but because the class holds no
     * per-instance state, a second instance made by a racing caller would behave the same.
     */
    public static HttpUtils utils;
    /**
     * Assigned only by the deprecated getInstance(Context) overload.
     */
    public static Context mContext;
    /**
     * Milliseconds since the epoch as a decimal string, stamped at the last getInstance call; it
     * is sent with requests and is also part of the signed text, so both must come from the same
     * value.
     */
    private static String timestamp;

    /**
     * Appended last to the text hashed by calcSign; requests whose signature the server checks
     * depend on it matching the server's copy.
     */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";


    /**
     * Same as getInstance() but also stores the given context in mContext; refreshes token and
     * timestamp before returning the shared instance.
     */
    @Deprecated
    public static HttpUtils getInstance(Context context) {
        mContext = context;
        token = CacheManager.getString("SHORT_TOKEN", "");
        timestamp = System.currentTimeMillis() + "";
        if (utils == null) {
            utils = new HttpUtils();
        }
        return utils;
    }

    /**
     * Private so that instances come only from the getInstance methods.
     */
    private HttpUtils() {
    }

    /**
     * Re-reads the cached token and restamps the timestamp on every call, even when the instance
     * already exists; a caller that keeps the returned object and skips this call will send an old
     * timestamp and token.
     */
    public static HttpUtils getInstance() {
        token = CacheManager.getString("SHORT_TOKEN", "");
        timestamp = System.currentTimeMillis() + "";
        if (utils == null) {
            utils = new HttpUtils();
        }
        return utils;
    }

    /**
     * Builds the signature header value: uppercase HTTP method, then the API path, then the Gson
     * JSON of the field map, then the timestamp, then the key, all joined without separators and
     * hashed with SHA-1 into hex.
     */
    private String calcSign(String type, String url, Map<String, Object> map) {
        Gson gson = new Gson();
        String json = gson.toJson(map);
        // For example, type "post" and url "/api/send/valid/code" start the text as
        // "POST/api/send/valid/code{...}" followed by the timestamp digits; the JSON follows the
        // map's iteration order, so the signed map must be the same one sent as the body.
        String signData = type.toUpperCase() + url + json + timestamp + SIGN_KEY;
        // SHA-1 gives 20 bytes, so hex() returns a 40-character string; getBytes uses the platform
        // default charset.
        return okhttp3.internal.Util.sha1(ByteString.of(signData.getBytes())).hex();
    }

    /**
     * Signed login request; the password is never put into the map as given, only as the result of
     * Utils.getMD5, and the uuid travels with the credentials.
     */
    public void getLogin(Callback<CustomerResult> callBack, String code, String password, String uuid) {
        Map<String, Object> map = new HashMap<>();
        map.put("username", code);
        map.put("password", Utils.getMD5(password));
        map.put("uuid", uuid);
        // The path string here must be the one the service interface posts to, or the server-side
        // signature check will not match.
        String sign = calcSign("POST", "/api/customer/login", map);
        // Sends the timestamp and signature but no token, since no session exists yet.
        RetrofitClient.getInstance().getApiService().getLogin(timestamp, sign, map).enqueue(callBack);
    }

    /**
     * Exchanges a long token for a short one; it carries no token, timestamp or signature, so it
     * works before any session is cached.
     */
    public void getShortToken(Callback<ShortTokenResult> callBack, String longToken) {
        Map<String, Object> map = new HashMap<>();
        map.put("longToken", longToken);
        RetrofitClient.getInstance().getApiService().getShortToken(map).enqueue(callBack);
    }

    /**
     * Signed request for a verification code sent without a session token; type tells the server
     * which flow the code is for.
     */
    public void sendValidCode(HttpCallBack<HttpResult> httpCallBack, String telephone, String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("telephone", telephone);
        map.put("type", type);
        // The signed path differs from sendValidCodeForMod, so each sign call must keep its own
        // path.
        String sign = calcSign("POST", "/api/send/valid/code", map);
        RetrofitClient.getInstance().getApiService().sendValidCode(timestamp, sign, map).enqueue(httpCallBack);
    }

    /**
     * Same fields as sendValidCode but for a signed-in user: the token is sent as well and the
     * signature covers the customer-scoped path.
     */
    public void sendValidCodeForMod(HttpCallBack<HttpResult> httpCallBack, String telephone, String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("telephone", telephone);
        map.put("type", type);
        String sign = calcSign("POST", "/api/customer/send/valid/code", map);
        RetrofitClient.getInstance().getApiService().sendValidCodeForMod(token, timestamp, sign, map).enqueue(httpCallBack);
    }

    /**
     * Registration: the password goes through Utils.getMD5 like login; this call is unsigned and
     * carries no token or timestamp.
     */
    public void getRegister(HttpCallBack<CustomerResult> callBack, String code, String pwd, String verification) {
        Map<String, Object> map = new HashMap<>();
        map.put("username", code);
        map.put("password", Utils.getMD5(pwd));
        map.put("verification", verification);
        RetrofitClient.getInstance().getApiService().getRegister(map).enqueue(callBack);
    }

    /**
     * Resets the password using a verification code; shape matches getRegister and likewise sends
     * no token.
     */
    public void rePassword(HttpCallBack<HttpResult> callBack, String code, String pwd, String verification) {
        Map<String, Object> map = new HashMap<>();
        map.put("username", code);
        map.put("password", Utils.getMD5(pwd));
        map.put("verification", verification);
        RetrofitClient.getInstance().getApiService().rePassword(map).enqueue(callBack);
    }

    /**
     * Both the old and new passwords are passed through Utils.getMD5 before sending; authenticated
     * by token and timestamp only, with no signature.
     */
    public void editPassword(HttpCallBack<HttpResult> callBack, String oldPwd, String newPwd) {
        Map<String, Object> map = new HashMap<>();
        map.put("password", Utils.getMD5(oldPwd));
        map.put("newpassword", Utils.getMD5(newPwd));
        RetrofitClient.getInstance().getApiService().editPassword(token, timestamp, map).enqueue(callBack);
    }

    /**
     * The first string is sent under "telephone" and the second under "verification", whatever the
     * parameter names say.
     */
    public void editTelephone(HttpCallBack<HttpResult> callBack, String oldPwd, String newPwd) {
        Map<String, Object> map = new HashMap<>();
        map.put("telephone", oldPwd);
        map.put("verification", newPwd);
        RetrofitClient.getInstance().getApiService().editTelephone(token, timestamp, map).enqueue(callBack);
    }

    /**
     * Creates a family member from the seven profile fields of the BO; values are put as the
     * getters return them, so nulls go into the map unchanged.
     */
    public void FamilyAdd(HttpCallBack<HttpResult> callBack, FamilyMemberBO bo) {
        Map<String, Object> map = new HashMap<>();
        map.put("birthday", bo.getBirthday());
        map.put("telephone", bo.getTelephone());
        map.put("familyName", bo.getFamilyName());
        map.put("height", bo.getHeight());
        map.put("familyImg", bo.getFamilyImg());
        map.put("sex", bo.getSex());
        map.put("weight", bo.getWeight());
        RetrofitClient.getInstance().getApiService().getFamilyAdd(token, timestamp, map).enqueue(callBack);
    }

    /**
     * Deletes a member by id, passed in the field map.
     */
    public void FamilyDel(HttpCallBack<HttpResult> callBack, String familyId) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        RetrofitClient.getInstance().getApiService().getFamilyDel(token, timestamp, map).enqueue(callBack);
    }

    /**
     * Same seven fields as FamilyAdd, with the member id passed to the service as a separate
     * argument rather than inside the map.
     */
    public void updateInfo(HttpCallBack<HttpResult> callBack, String familyId, FamilyMemberBO bo) {
        Map<String, Object> map = new HashMap<>();
        map.put("birthday", bo.getBirthday());
        map.put("telephone", bo.getTelephone());
        map.put("familyName", bo.getFamilyName());
        map.put("height", bo.getHeight());
        map.put("familyImg", bo.getFamilyImg());
        map.put("sex", bo.getSex());
        map.put("weight", bo.getWeight());
        RetrofitClient.getInstance().getApiService().updateInfo(token, timestamp, familyId, map).enqueue(callBack);
    }

    /**
     * Multipart upload of one file for the given member id; the response is read as
     * FileEntyResult.
     */
    public void uploadPic(Callback<FileEntyResult> callBack, File file, String famillyId) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
        // The form part is named "file" and carries the file's own name, so the server sees the
        // local file name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        // A fixed description text is sent as a second part alongside the file.
        RequestBody desc = RequestBody.create(MediaType.parse("multipart/form-data"), "This is a description");
        RetrofitClient.getInstance().getApiService().uploadPic(token, timestamp, famillyId, desc, body).enqueue(callBack);
    }

    /**
     * Fetches the home screen data for one member without a category.
     */
    public void getMainInfo(HttpCallBack<MainEntyResult> callBack, String familyId) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        RetrofitClient.getInstance().getApiService().getMainInfo(token, timestamp, map).enqueue(callBack);
    }

    /**
     * Same endpoint as the one-argument overload; the only difference is the extra "type" field
     * carrying category.
     */
    public void getMainInfo(HttpCallBack<MainEntyResult> callBack, String familyId, int category) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("type", category);
        RetrofitClient.getInstance().getApiService().getMainInfo(token, timestamp, map).enqueue(callBack);
    }

    /**
     * Fetches the profile-page data for one member.
     */
    public void getMineInfo(HttpCallBack<MineEntyResult> callBack, String familyId) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        RetrofitClient.getInstance().getApiService().getMineInfo(token, timestamp, map).enqueue(callBack);
    }

    /**
     * Lists the signed-in user's members; only token and timestamp are sent.
     */
    public void getFamilyList(HttpCallBack<FamilyListResult> httpCallBack) {
        RetrofitClient.getInstance().getApiService().getFamilyList(token, timestamp).enqueue(httpCallBack);
    }

    /**
     * Version check; carries the session token and timestamp like the other authenticated calls.
     */
    public void checkVersion(HttpCallBack<VersionResult> callBack) {
        RetrofitClient.getInstance().getApiService().checkVersion(token, timestamp).enqueue(callBack);
    }

    /**
     * Logs out on the server; it does not clear the cached token, which getInstance will keep
     * reading.
     */
    public void getLoginout(HttpCallBack<HttpResult> callBack) {
        RetrofitClient.getInstance().getApiService().getLogout(token, timestamp).enqueue(callBack);
    }

    /**
     * Sends feedback text with a contact phone number.
     */
    public void sendFeedback(HttpCallBack<HttpResult> callBack, String phone, String content) {
        Map<String, Object> map = new HashMap<>();
        map.put("telephone", phone);
        map.put("content", content);
        RetrofitClient.getInstance().getApiService().sendFeedback(token, timestamp, map).enqueue(callBack);
    }

    /**
     * Paged news list; it sends no token or timestamp, and uses the keys "pageNum" and "pageSize",
     * unlike getMedicinfo's "numPerPage".
     */
    public void getInformation(HttpCallBack<InformationResult> httpCallBack, int pageNum, int numPerPage) {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", numPerPage);
        RetrofitClient.getInstance().getApiService().getInformation(map).enqueue(httpCallBack);
    }

    /**
     * Static, so it does not refresh token or timestamp itself; it uses whatever the last
     * getInstance call stored, or null if none has run.
     */
    public static void getMedicinetype(HttpCallBack<MedicTypeResult> httpCallBack) {
        RetrofitClient.getInstance().getApiService().getMedicinetype(token, timestamp).enqueue(httpCallBack);
    }

    /**
     * Static paged search; the type string goes under "name" and the int cate under "type", so the
     * two are easy to swap by mistake.
     */
    public static void getMedicinfo(Callback<MedicResult> callBack, String type, int cate, int pageNum, int numPerPage) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", type);
        map.put("type", cate);
        map.put("pageNum", pageNum);
        map.put("numPerPage", numPerPage);
        RetrofitClient.getInstance().getApiService().getMedicinfo(token, timestamp, map).enqueue(callBack);
    }

    /**
     * Static delete by record id; like the other static methods, it relies on getInstance having
     * set the token and timestamp.
     */
    public static void deleteMieRecordList(HttpCallBack<HttpResult> httpCallBack, String id) {
        RetrofitClient.getInstance().getApiService().deleteMieRecordList(token, timestamp, id).enqueue(httpCallBack);
    }

    /**
     * Adds a medication task for a member; drugTime and doseUnit are turned into strings by
     * concatenation, so a null becomes the text "null".
     */
    public void taskdrugAdd(Callback<HttpResult> callBack, String familyId, MieRecordBO bo) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("taskTime", bo.getTaskTime());
        map.put("drugTime", bo.getDrugTime() + "");
        map.put("drug", bo.getDrug());
        map.put("dose", bo.getDose());
        map.put("doseUnit", bo.getDrugUnit() + "");
        // TextUtils.isEmpty is true for null and for "", so the picUrl key is left out entirely
        // when there is no picture rather than sent blank.
        if (!TextUtils.isEmpty(bo.getPicUrl())) {
            map.put("picUrl", bo.getPicUrl());
        }
        RetrofitClient.getInstance().getApiService().taskdrugAdd(token, timestamp, map).enqueue(callBack);
    }

    /**
     * Uses a String-to-String map, unlike the other requests; selectDate is sent under
     * "medicTime".
     */
    public void getMieRecordList(Callback<MieRecordResultBO> callBack, String familyId, String selectDate) {
        Map<String, String> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("medicTime", selectDate);
        RetrofitClient.getInstance().getApiService().getMieRecordList(token, timestamp, map).enqueue(callBack);
    }

    /**
     * Edits a record by id; taskTime, drugTime and dose are all sent as strings, while id keeps
     * the getter's type.
     */
    public void editMieReocrd(Callback<HttpResult> callBack, MieRecordBO bo) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", bo.getId());
        map.put("taskTime", bo.getTaskTime() + "");
        map.put("drugTime", bo.getDrugTime() + "");
        map.put("dose", bo.getDose() + "");
        RetrofitClient.getInstance().getApiService().editMieRecord(token, timestamp, map).enqueue(callBack);
    }

    /**
     * Marks a record done; the id and member id are passed as separate service arguments, not in a
     * map.
     */
    public void completedMIeReocrd(Callback<HttpResult> callBack, String id, String familyId) {
        RetrofitClient.getInstance().getApiService().comletedMieRecord(token, timestamp, id, familyId).enqueue(callBack);
    }

    /**
     * Counterpart of completedMIeReocrd with the same arguments, sent to the notMieRecord
     * endpoint.
     */
    public void notMieRecord(Callback<HttpResult> callBack, String id, String familyId) {
        RetrofitClient.getInstance().getApiService().notMieRecord(token, timestamp, id, familyId).enqueue(callBack);
    }

    /**
     * Zips a stored file and uploads the archive through the same endpoint as uploadPic.
     */
    public void uploadHealthFile(Callback<FileEntyResult> callBack, String fileName, String famillyId) {
        // For example, fileName "a1" becomes Constant.HISTORY_LONG_FILE_PATH + "/a1", zipped to
        // the same path with ".zip" appended.
        String fullPath = Constant.HISTORY_LONG_FILE_PATH + "/" + fileName;
        String storePath = fullPath + ".zip";
        FileTool.zip(fullPath, storePath);
        File file = new File(storePath);
        // File.length is 0 when the archive is missing or empty; in that case the method logs and
        // returns without ever calling the callback, so the caller must not wait for one.
        if (file.length() <= 0) {
            HiLog.i(TAG, "文件压缩失败" + fileName);
            return;
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        RequestBody desc = RequestBody.create(MediaType.parse("multipart/form-data"), "This is a description");
        RetrofitClient.getInstance().getApiService().uploadPic(token, timestamp, famillyId, desc, body).enqueue(callBack);
    }

    /**
     * Paged list filtered by ID number and type; the idCard argument is sent under "idNum".
     */
    public void getStressTestList(HttpCallBack<AtressTestAddResult> httpCallBack, String idCard, int pageNum, int numPerPage, int recipeType) {
        Map<String, Object> map = new HashMap<>();
        map.put("idNum", idCard);
        map.put("pageNum", pageNum);
        map.put("numPerPage", numPerPage);
        map.put("type", recipeType);
        RetrofitClient.getInstance().getApiService().getStressTestList(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Fetches the newest recipe for a member, passed as a service argument.
     */
    public void getNewRecipe(Callback<RecipeResult> callBack, String familyId) {
        RetrofitClient.getInstance().getApiService().getNewRecipe(token, timestamp, familyId).enqueue(callBack);
    }

    /**
     * Fetches messages for one member.
     */
    public void getNews(HttpCallBack<PushResult> httpCallBack, String familyId) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        RetrofitClient.getInstance().getApiService().getNews(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Saves a full stress test result; getGoalheartrate goes under "goalHeartRate" and getPicId
     * under "picFileId", so the map keys do not always match the getter names.
     */
    public void seaveAtressTest(Callback<HttpResult> httpCallBack, AtressTestAddBO atressTestBO) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", atressTestBO.getUid());
        map.put("familyId", atressTestBO.getFamilyId());
        map.put("speed", atressTestBO.getSpeed());
        map.put("exerciseload", atressTestBO.getExerciseload());
        map.put("duration", atressTestBO.getDuration());
        map.put("frequency", atressTestBO.getFrequency());
        map.put("goalHeartRate", atressTestBO.getGoalheartrate());
        map.put("generate", atressTestBO.getGenerate());
        map.put("atBp", atressTestBO.getAtBp());
        map.put("atRate", atressTestBO.getAtRate());
        map.put("atMets", atressTestBO.getAtMets());
        map.put("maxBp", atressTestBO.getMaxBp());
        map.put("maxRate", atressTestBO.getMaxRate());
        map.put("maxMets", atressTestBO.getMaxMets());
        map.put("quietBp", atressTestBO.getQuietBp());
        map.put("quietRate", atressTestBO.getQuietRate());
        map.put("type", atressTestBO.getType());
        map.put("testTime", atressTestBO.getTestTime());
        map.put("picUrl", atressTestBO.getPicUrl());
        map.put("stopReason", atressTestBO.getStopReason());
        map.put("doctorAdvice", atressTestBO.getDoctorAdvice());
        map.put("clinical", atressTestBO.getClinical());
        map.put("goalHeartRateMax", atressTestBO.getGoalHeartRateMax());
        map.put("goalHeartRateMin", atressTestBO.getGoalHeartRateMin());
        map.put("picFileId", atressTestBO.getPicId());
        RetrofitClient.getInstance().getApiService().seaveAtressTest(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Uploads one ECG session summary for a member, including file references and the member's
     * sex, birthday, weight and height taken from the same BO; the response is read as
     * ElectrocardioAddResult.
     */
    public void ecdAdd(HttpCallBack<ElectrocardioAddResult> httpCallBack, ElectrocardioBO electrocardioBO) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", electrocardioBO.getFamilyId());
        map.put("beginTime", electrocardioBO.getBeginTime());
        map.put("endTime", electrocardioBO.getEndTime());
        map.put("durationTime", electrocardioBO.getDurationTime());
        map.put("averageHr", electrocardioBO.getAverageHr());
        map.put("maxHr", electrocardioBO.getMaxHr());
        map.put("minHr", electrocardioBO.getMinHr());
        map.put("opinion", electrocardioBO.getOpinion());
        map.put("locationFile", electrocardioBO.getLocationFile());
        map.put("macAddr", electrocardioBO.getMacAddr());
        map.put("cardiarCount", electrocardioBO.getCardiarCount());
        map.put("heartRateValues", electrocardioBO.getHeartRateValues());
        map.put("ecgFilePath", electrocardioBO.getEcgFilePath());
        map.put("ecgFileId", electrocardioBO.getEcgFileId());
        map.put("ecgDisease", electrocardioBO.getEcgDisease());
        map.put("ecgMark", electrocardioBO.getEcgMark());
        map.put("sex", electrocardioBO.getSex());
        map.put("birthday", electrocardioBO.getBirthday());
        map.put("weight", electrocardioBO.getWeight());
        map.put("height", electrocardioBO.getHeight());
        map.put("onFlagFilePath", electrocardioBO.getOnFlagFilePath());
        map.put("onFlagFileId", electrocardioBO.getOnFlagFileId());
        RetrofitClient.getInstance().getApiService().electrocardioAdd(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Paged ECG list for a time range; beginTime and endTime go under "start" and "end", and
     * paging uses "page" and "pageSize", the same layout as the other record lists below.
     */
    public void getEcgValues(HttpCallBack<EcgPointEntyResult> httpCallBack, String familyId, String beginTime, String endTime, int pageNum, int numPerPage) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("start", beginTime);
        map.put("end", endTime);
        map.put("page", pageNum);
        map.put("pageSize", numPerPage);
        RetrofitClient.getInstance().getApiService().getEcgValues(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * The id argument is sent under "ecgId" despite its parameter name.
     */
    public void getEcgDetail(HttpCallBack<ElectrocardioResult> httpCallBack, String mainQuestionId) {
        Map<String, Object> map = new HashMap<>();
        map.put("ecgId", mainQuestionId);
        RetrofitClient.getInstance().getApiService().getEcgDetail(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Range statistics use the same "start" and "end" keys as the paged list, without paging
     * fields.
     */
    public void getEcgStatistics(HttpCallBack<EcgAbnormalStatisticsResult> httpCallBack, String familyId, String beginTime, String endTime) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("start", beginTime);
        map.put("end", endTime);
        RetrofitClient.getInstance().getApiService().getEcgStatistics(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Adds one blood pressure reading with date, time, drug status and the two values from the BO.
     */
    public void addBloodpressure(HttpCallBack<HttpResult> httpCallBack, BpiRecordBO bo) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", bo.getFamilyId());
        map.put("date", bo.getDate());
        map.put("time", bo.getTime());
        map.put("drugStatus", bo.getDrugStatus());
        map.put("hypertensionValue", bo.getHypertensionValue());
        map.put("hypotensionValue", bo.getHypotensionValue());
        RetrofitClient.getInstance().getApiService().addBloodpressure(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Paged blood pressure readings for a member and time range.
     */
    public void getBloodpressureValue(HttpCallBack<BpiRecordResult> httpCallBack, String familyId, String beginTime, String endTime, int pageNum, int numPerPage) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("start", beginTime);
        map.put("end", endTime);
        map.put("page", pageNum);
        map.put("pageSize", numPerPage);
        RetrofitClient.getInstance().getApiService().getBloodpressureValue(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Blood pressure statistics over the same kind of range.
     */
    public void getBloodpressureStatistics(HttpCallBack<BpiStatisticsResult> httpCallBack, String familyId, String beginTime, String endTime) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("start", beginTime);
        map.put("end", endTime);
        RetrofitClient.getInstance().getApiService().getBloodpressureStatistics(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Paged HRV records for a member and time range.
     */
    public void getHrvValue(HttpCallBack<HrvRecordResult> httpCallBack, String familyId, String beginTime, String endTime, int pageNum, int numPerPage) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("start", beginTime);
        map.put("end", endTime);
        map.put("page", pageNum);
        map.put("pageSize", numPerPage);
        RetrofitClient.getInstance().getApiService().getHrvValue(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Uploads one HRV session; the reply is read as HrvUploadResultBO rather than a plain
     * HttpResult.
     */
    public void addHrvValue(HttpCallBack<HrvUploadResultBO> httpCallBack, HrvRecordBO bo) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", bo.getFamilyId());
        map.put("beginTime", bo.getBeginTime());
        map.put("endTime", bo.getEndTime());
        map.put("durationTime", bo.getDurationTime());
        map.put("macAddr", bo.getMacAddr());
        map.put("averageHr", bo.getAverageHr());
        map.put("mentalStress", bo.getMentalStress());
        map.put("fatigalDegree", bo.getFatigalDegree());
        map.put("compressiveResistance", bo.getCompressiveResistance());
        map.put("autonomicNerve", bo.getAutonomicNerve());
        RetrofitClient.getInstance().getApiService().addHrvValue(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Adds one blood glucose reading; station is passed through as the BO returns it.
     */
    public void addBloodglucose(HttpCallBack<HttpResult> httpCallBack, GisRecordBO bo) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", bo.getFamilyId());
        map.put("date", bo.getDate());
        map.put("time", bo.getTime());
        map.put("station", bo.getStation());
        map.put("bloodValue", bo.getBloodValue());
        RetrofitClient.getInstance().getApiService().addBloodglucose(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Paged glucose readings for a member and time range.
     */
    public void getBloodValues(HttpCallBack<GisRecordResult> httpCallBack, String familyId, String beginTime, String endTime, int pageNum, int numPerPage) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("start", beginTime);
        map.put("end", endTime);
        map.put("page", pageNum);
        map.put("pageSize", numPerPage);
        RetrofitClient.getInstance().getApiService().getBloodValues(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Glucose statistics over a time range.
     */
    public void getBloodStatistics(HttpCallBack<GisRecordStatisticsResult> httpCallBack, String familyId, String beginTime, String endTime) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("start", beginTime);
        map.put("end", endTime);
        RetrofitClient.getInstance().getApiService().getBloodStatistics(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Opens a question; cusFamId goes under "familyId", imgIds under "picUrl" and opinion under
     * "reports".
     */
    public void addMainQuestion(HttpCallBack<HttpResult> httpCallBack, String cusFamId, String content, String imgIds, String opinion) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", cusFamId);
        map.put("content", content);
        map.put("picUrl", imgIds);
        map.put("reports", opinion);
        RetrofitClient.getInstance().getApiService().addMainQuestion(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * The order argument is sent under "finish", so it selects by that field rather than by sort
     * order.
     */
    public void getQuestionList(HttpCallBack<MainQuestionResult> httpCallBack, String cusFamilyId, String order) {
        Map<String, Object> map = new HashMap<>();
        map.put("finish", order);
        map.put("familyId", cusFamilyId);
        RetrofitClient.getInstance().getApiService().getQuestionList(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Fetches one question by id, passed as a service argument.
     */
    public void getQuestionDetail(HttpCallBack<QuestDetailResult> httpCallBack, String mainQuestionId) {
        RetrofitClient.getInstance().getApiService().getQuestionDetail(token, timestamp, mainQuestionId).enqueue(httpCallBack);
    }

    /**
     * Adds a reply to a question; the member id here goes under "customerFamilyId", not
     * "familyId".
     */
    public void addAskAnswer(HttpCallBack<HttpResult> httpCallBack, String mainQuestionId, String content, String imgIds, String cusFamId) {
        Map<String, Object> map = new HashMap<>();
        map.put("mainQuestionId", mainQuestionId);
        map.put("content", content);
        map.put("picUrl", imgIds);
        map.put("customerFamilyId", cusFamId);
        RetrofitClient.getInstance().getApiService().addAskAnswer(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Rates a question: the id goes under "id", the text under "comment" and the int score under
     * "commentScore".
     */
    public void addCommentMain(HttpCallBack<HttpResult> httpCallBack, String mainQuestionId, String evaluate, int satifiels) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", mainQuestionId);
        map.put("comment", evaluate);
        map.put("commentScore", satifiels);
        RetrofitClient.getInstance().getApiService().addCommentMain(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Closes a question for the given member.
     */
    public void endQuestion(HttpCallBack<HttpResult> httpCallBack, String mainQuestionId, String cusFamId) {
        RetrofitClient.getInstance().getApiService().endQuestion(token, timestamp, mainQuestionId, cusFamId).enqueue(httpCallBack);
    }

    /**
     * The id argument is sent under "sportId" despite its parameter name.
     */
    public void getSportDetail(HttpCallBack<SportEntyResult> httpCallBack, String mainQuestionId) {
        Map<String, Object> map = new HashMap<>();
        map.put("sportId", mainQuestionId);
        RetrofitClient.getInstance().getApiService().getSportDetail(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Exercise statistics for a member over a time range.
     */
    public void getSportStatistics(HttpCallBack<SportStatisticsResult> httpCallBack, String familyId, String beginTime, String endTime) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("start", beginTime);
        map.put("end", endTime);
        RetrofitClient.getInstance().getApiService().getSportStatistics(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Fetches one stress test by id.
     */
    public void getStressTestDetail(HttpCallBack<AtressTestDetailResult> httpCallBack, String id) {
        RetrofitClient.getInstance().getApiService().getStressTestDetail(token, timestamp, id).enqueue(httpCallBack);
    }

    /**
     * Saves a six-minute test result; it shares some keys with seaveAtressTest but adds distance,
     * abnormalCount, tired, breath, feedback, strength and predictDistance, and the reply is read
     * as AtressTestAddEntyResult.
     */
    public void seaveAtressTestSix(Callback<AtressTestAddEntyResult> httpCallBack, AtressTestAddBO atressTestBO) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", atressTestBO.getUid());
        map.put("familyId", atressTestBO.getFamilyId());
        map.put("speed", atressTestBO.getSpeed());
        map.put("exerciseload", atressTestBO.getExerciseload());
        map.put("duration", atressTestBO.getDuration());
        map.put("goalHeartRate", atressTestBO.getGoalheartrate());
        map.put("generate", atressTestBO.getGenerate());
        map.put("atRate", atressTestBO.getAtRate());
        map.put("atMets", atressTestBO.getAtMets());
        map.put("type", atressTestBO.getType());
        map.put("testTime", atressTestBO.getTestTime());
        map.put("distance", atressTestBO.getDistance());
        map.put("abnormalCount", atressTestBO.getAbnormalCount());
        map.put("tired", atressTestBO.getTired());
        map.put("breath", atressTestBO.getBreath());
        map.put("feedback", atressTestBO.getFeedback());
        map.put("frequency", atressTestBO.getFrequency());
        map.put("strength", atressTestBO.getStrength());
        map.put("predictDistance", atressTestBO.getPredictDistance());
        RetrofitClient.getInstance().getApiService().seaveAtressTestSix(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Static; it uses the token and timestamp left by the last getInstance call.
     */
    public static void getRecipeByAssess(HttpCallBack<RecipeResult> httpCallBack, String id) {
        RetrofitClient.getInstance().getApiService().getRecipeByAssess(token, timestamp, id).enqueue(httpCallBack);
    }

    /**
     * Paged exercise records for a member and time range, optionally filtered by type.
     */
    public void getSportRecords(HttpCallBack<SportRecordsResult> httpCallBack, String familyId, int pageNum, int numPerPage, String beginTime, String endTime, int sportType) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("page", pageNum);
        map.put("pageSize", numPerPage);
        map.put("start", beginTime);
        map.put("end", endTime);
        // Any negative sportType, such as -1, leaves "type" out so all types are returned; 0 is a
        // real filter value and is sent.
        if (sportType > -1) {
            map.put("type", sportType);
        }
        RetrofitClient.getInstance().getApiService().getSportRecords(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Uploads a finished exercise session; the BO's id is sent as "sportId", and the reply is read
     * as ElectrocardioAddResult.
     */
    public void addSportRecords(HttpCallBack<ElectrocardioAddResult> httpCallBack, SportBO sportBO) {
        Map<String, Object> map = new HashMap<>();
        map.put("sportId", sportBO.getId());
        map.put("familyId", sportBO.getFamilyId());
        map.put("beginTime", sportBO.getBeginTime());
        map.put("endTime", sportBO.getEndTime());
        map.put("heartRate", sportBO.getHeartRate());
        map.put("speed", sportBO.getSpeed());
        map.put("reach", sportBO.getReach());
        map.put("sportType", sportBO.getSportType());
        map.put("durationTime", sportBO.getDurationTime());
        map.put("distance", sportBO.getDistance());
        map.put("tired", sportBO.getTired());
        map.put("breath", sportBO.getBreath());
        map.put("symptom", sportBO.getSymptom());
        map.put("oneminute", sportBO.getOneminute());
        map.put("doctorSuggestion", sportBO.getDoctorSuggestion());
        map.put("druginfo", sportBO.getDruginfo());
        map.put("mets", sportBO.getMets());
        map.put("aimMets", sportBO.getAimMets());
        map.put("eprescriptionId", sportBO.getEprescriptionId());
        map.put("goalHeartRatio", sportBO.getGoalHeartRatio());
        map.put("goalSpeed", sportBO.getGoalSpeed());
        map.put("cardiarCount", sportBO.getCardiarCount());
        map.put("ecgFilePath", sportBO.getEcgFilePath());
        map.put("ecgFileId", sportBO.getEcgFileId());
        map.put("heartRateValues", sportBO.getHeartRateValues());
        map.put("maxHr", sportBO.getMaxHr());
        map.put("minHr", sportBO.getMinHr());
        map.put("diseaseRank", sportBO.getDiseaseRank());
        map.put("macAddr", sportBO.getMacAddr());
        map.put("moreAim", sportBO.getMoreAim());
        map.put("heartRateHigh", sportBO.getHeartRateHigh());
        map.put("heartRateLow", sportBO.getHeartRateLow());
        map.put("ecgDisease", sportBO.getEcgDisease());
        map.put("locationFile", sportBO.getLocationFile());
        map.put("sex", sportBO.getSex());
        map.put("birthday", sportBO.getBirthday());
        map.put("weight", sportBO.getWeight());
        map.put("height", sportBO.getHeight());
        map.put("sportKcal", sportBO.getSportKcal());
        map.put("highHeartRateTime", sportBO.getHighHeartRateTime());
        map.put("lowHeartRateTime", sportBO.getLowHeartRateTime());
        map.put("rateStatus", sportBO.getRateStatus());
        RetrofitClient.getInstance().getApiService().addSportRecords(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Downloads an arbitrary URL with its own Retrofit instance rather than RetrofitClient, so it
     * sends no token or timestamp.
     */
    public static void getFile(Callback<ResponseBody> callBack, String url){
        String baseUrl = url.substring(0, url.lastIndexOf("/") + 1);
        String finalUrl = url.substring(url.lastIndexOf("/") + 1);
        //日志显示级别
        HttpLoggingInterceptor.Level level= HttpLoggingInterceptor.Level.BODY;
        //新建log拦截器
        HttpLoggingInterceptor loggingInterceptor=new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(level);
        // A new client is built on every call, with ten-minute connect and read timeouts for large
        // files and BODY-level logging, which logs full request and response bodies.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(10,TimeUnit.MINUTES)
                .readTimeout(10,TimeUnit.MINUTES);
        OkHttpClient client = builder.build();
        // No converter factory is added; Retrofit handles a ResponseBody return type without one.
        Retrofit.Builder build = new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl);
        Retrofit retrofit = build.build();
        HttpInterface httpInterface = retrofit.create(HttpInterface.class);
        Call<ResponseBody> call = httpInterface.getFile(finalUrl);
        call.enqueue(callBack);
    }

    /**
     * Copies a response body into the given file, replacing any existing contents, and reports
     * success as a boolean instead of throwing.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, File file) {
        try {

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies in 4096-byte chunks, so memory use stays fixed however large the body is.
                byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    // read returns -1 only at end of stream; a 0 or positive count is written as
                    // is.
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                // Flushed before returning true so a buffered tail is pushed out before the caller
                // is told the copy worked.
                outputStream.flush();

                return true;
            } catch (IOException e) {
                // An I/O error while reading or writing reports false; the finally block still
                // closes whatever was opened.
                return false;
            } finally {
                // A failure while closing in this finally block throws to the outer catch, which
                // then returns false even if the copy had already returned true.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fetches one doctor's details by id.
     */
    public void getDoctorDetail(Callback<DoctorResult> httpCallBack, String id) {
        RetrofitClient.getInstance().getApiService().getDoctorDetail(token, timestamp, id).enqueue(httpCallBack);
    }

    /**
     * Lists doctors for a department id.
     */
    public void getDoctorlist(Callback<DoctorListResult> httpCallBack, String doctorDeptId) {
        RetrofitClient.getInstance().getApiService().getDoctorlist(token, timestamp, doctorDeptId).enqueue(httpCallBack);
    }

    /**
     * Binds a member to a doctor by their two ids.
     */
    public void bindDoctor(Callback<HttpResult> httpCallBack, String famillyId, String doctorId) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", famillyId);
        map.put("doctorId", doctorId);
        RetrofitClient.getInstance().getApiService().bindDoctor(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Reports why a six-minute test stopped; stopReason goes under "reason" and symptom under
     * "symptom".
     */
    public void sixStopReason(HttpCallBack<HttpResult> httpCallBack, String familyId, String stopReason, String symptom) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("symptom", symptom);
        map.put("reason", stopReason);
        RetrofitClient.getInstance().getApiService().sixStopReason(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Attaches an ECG file to a record; id goes under "basicid", fileName under "ecgFilePath" and
     * fileId under "ecgFileId".
     */
    public void updateFilePath(HttpCallBack<HttpResult> httpCallBack, String id, String fileName, String fileId) {
        Map<String, Object> map = new HashMap<>();
        map.put("basicid", id);
        map.put("ecgFilePath", fileName);
        map.put("ecgFileId", fileId);
        RetrofitClient.getInstance().getApiService().updateFilePath(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Uploads one ECG segment of an exercise session; filePos is sent as "beginPosition", and the
     * disease list is put in the map as the list object itself.
     */
    public void uploadECGFragment(HttpCallBack<HttpResult> httpCallBack, String sportId, String familyId, String ecgData, int filePos, List<EcgDisease> resultDetailsList,
                                  String beginTime, String endTime) {
        Map<String, Object> map = new HashMap<>();
        map.put("sportId", sportId);
        map.put("familyId", familyId);
        map.put("beginPosition", filePos);
        map.put("ecgData", ecgData);
        map.put("ecgDisease", resultDetailsList);
        map.put("beginTime", beginTime);
        map.put("endTime", endTime);
        RetrofitClient.getInstance().getApiService().uploadECGFragment(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Paged list sent with the token only; this endpoint takes no timestamp argument.
     */
    public void getHealthAssistantList(Callback<HealthAssistantListResult> httpCallBack, String familyId, int pageNum, int numPerPage, String order) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("page", pageNum);
        map.put("pageSize", numPerPage);
        map.put("order", order);
        RetrofitClient.getInstance().getApiService().getHealthAssistantList(token, map).enqueue(httpCallBack);
    }

    /**
     * Uploads a six-minute test result; both the numeric stopFlag and a derived "flag" string are
     * sent.
     */
    public void upLoadSixTestResult(HttpCallBack<HttpResult> callBack, SixMinuteTestUploadBO bo) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", bo.getFamilyId());
        map.put("stressTestInfoId", bo.getStressTestInfoId());
        map.put("stressTestId", bo.getStressTestId());
        map.put("testTime", bo.getTestTime());
        map.put("stepNum", bo.getStepNum());
        map.put("ecgLocationFile", bo.getEcgLocationFile());
        map.put("stopFlag", bo.getStopFlag());
        // Only a stopFlag of exactly 1 gives "T"; 0, 2 or any other value gives "F".
        if (bo.getStopFlag() == 1) {
            map.put("flag", "T");
        } else {
            map.put("flag", "F");
        }
        map.put("atRate", bo.getAtRate());
        map.put("maxHeartRate", bo.getMaxHeartRate());
        map.put("minHeartRate", bo.getMinHeartRate());
        map.put("allHr", bo.getAllHr());
        map.put("abnormalCount", bo.getAbnormalCount());
        // The getter getOneMinteHr supplies the "oneMinuteHr" key.
        map.put("oneMinuteHr", bo.getOneMinteHr());
        map.put("ecgFilePath", bo.getEcgFilePath());
        map.put("ecgFileId", bo.getEcgFileId());
        map.put("symptom", bo.getSymptom());
        map.put("tired", bo.getTired());
        map.put("durationTime", bo.getDurationTime());
        map.put("breath", bo.getBreath());
        map.put("distance", bo.getDistance());
        map.put("feedback", bo.getFeedback());
        map.put("buttonId", bo.getButtonId());
        map.put("reason", bo.getReason());
        map.put("predictDistance", bo.getPredictDistance());
        RetrofitClient.getInstance().getApiService().uploadSixResult(token, timestamp, map).enqueue(callBack);
    }

    /**
     * Tells the server that a test has started for the given member and test record.
     */
    public void pushStartStatueToDoctor(HttpCallBack<HttpResult> callBack, String famillyId, String stressTestInfoId) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", famillyId);
        map.put("stressTestInfoId", stressTestInfoId);
        RetrofitClient.getInstance().getApiService().pushStart(token, timestamp, map).enqueue(callBack);
    }

    /**
     * Static paged list using the "pageNum" and "numPerPage" keys; it relies on a prior
     * getInstance call for token and timestamp.
     */
    public static void getSixMinuteTestListDuringSport(Callback<SixMinuteTestListResult> httpCallBack, String familyId, int pageNum, int numPerPage) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("pageNum", pageNum);
        map.put("numPerPage", numPerPage);
        RetrofitClient.getInstance().getApiService().getDuringSixTestList(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Static fetch of one report by id, with the same reliance on the static fields.
     */
    public static void getSixMinuteTestById(Callback<SixMinuteTestReportResult> httpCallBack, String reportId) {
        RetrofitClient.getInstance().getApiService().getSixTestReport(token, timestamp, reportId).enqueue(httpCallBack);
    }

    /**
     * Fetches a fragment by id.
     */
    public void findFragment(HttpCallBack<FindFragmentResult> httpCallBack, String id) {
        RetrofitClient.getInstance().getApiService().findFragment(token, timestamp, id).enqueue(httpCallBack);
    }

    /**
     * Records smoking data for a member: dependency level and free text.
     */
    public void addSmoking(HttpCallBack<HttpResult> httpCallBack, SmokeBO smokeBO) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", smokeBO.getFamilyId());
        map.put("relyLevel", smokeBO.getRelyLevel());
        map.put("content", smokeBO.getContent());
        RetrofitClient.getInstance().getApiService().addSmoking(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * The time argument is sent under "type".
     */
    public void sportMyInfo(HttpCallBack<SportMyInfoResult> httpCallBack, String familyId, String time) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("type", time);
        RetrofitClient.getInstance().getApiService().sportMyInfo(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Fetches the clinical list; only token and timestamp are sent.
     */
    public void getClinical(HttpCallBack<ClinicalResult> httpCallBack) {
        RetrofitClient.getInstance().getApiService().getClinical(token, timestamp).enqueue(httpCallBack);
    }

    /**
     * Marks the start of an exercise session with its start time and session id.
     */
    public void startSport(HttpCallBack<HttpResult> httpCallBack, String familyId, String startTime, String sportId) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("startTime", startTime);
        map.put("sportId", sportId);
        RetrofitClient.getInstance().getApiService().startSport(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Sends the live state of an interrupted session, including elapsed duration and the end and
     * pause flags, so it can be resumed.
     */
    public void sportRecovery(HttpCallBack<HttpResult> httpCallBack, SportRecoveryBO bo) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", bo.getFamilyId());
        map.put("sportId", bo.getSportId());
        map.put("startTime", bo.getStartTime());
        map.put("endTime", bo.getEndTime());
        map.put("realHeartRate", bo.getRealHeartRate());
        map.put("stepRate", bo.getStepRate());
        map.put("duration", bo.getDuration());
        map.put("passDuration", bo.getPassDuration());
        map.put("endFlag", bo.getEndFlag());
        map.put("pauseFlag", bo.getPauseFlag());
        map.put("rateStatus", bo.getRateStatus());
        RetrofitClient.getInstance().getApiService().sportRecovery(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * The only request here that goes through getApiService1 instead of getApiService; the session
     * id is passed as a service argument.
     */
    public void hrSpeedGraph(HttpCallBack<HrSpeedResult> httpCallBack, String sportId) {
        RetrofitClient.getInstance().getApiService1().hrSpeedGraph(token, timestamp, sportId).enqueue(httpCallBack);
    }

    /**
     * Changes the pause or end state of a session; both flags are passed as strings.
     */
    public void changeSport(HttpCallBack<HttpResult> httpCallBack, String familyId, String pauseFlag, String sportId, String endFlag) {
        Map<String, Object> map = new HashMap<>();
        map.put("familyId", familyId);
        map.put("pauseFlag", pauseFlag);
        map.put("sportId", sportId);
        map.put("endFlag", endFlag);
        RetrofitClient.getInstance().getApiService().changeSport(token, timestamp, map).enqueue(httpCallBack);
    }

    /**
     * Fetches the ID card status of the signed-in user.
     */
    public void getIdCardStatus(HttpCallBack<IdCardStatusResult> httpCallBack) {
        RetrofitClient.getInstance().getApiService().getIdCardStatus(token, timestamp).enqueue(httpCallBack);
    }

    /**
     * Binds a device by its MAC address; only the token and mac are passed, with no timestamp.
     */
    @GET("device/bind/{mac}")
    public void bindDevice(HttpCallBack<HttpResult> httpCallBack, String mac) {
        RetrofitClient.getInstance().getApiService().bindDevice(token, mac).enqueue(httpCallBack);
    }

}
