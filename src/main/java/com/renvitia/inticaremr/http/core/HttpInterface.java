/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface. A Retrofit instance turns
 * each annotated method into a Call that sends the request to the annotated path, resolved against
 * that instance's base URL. Most methods send a caller-supplied shortToken and timestamp as
 * headers and a field map as the body; the converter configured on that Retrofit instance
 * serializes the map and parses the reply into the declared result type. A few account calls send
 * only a body, and the verification-code calls add a sign header. The interface keeps no state, so
 * the caller provides every header value on each call.
 */
package com.renvitia.inticaremr.http.core;

import com.renvitia.inticaremr.bean.HrvUploadResultBO;
import com.renvitia.inticaremr.http.base.HttpResult;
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

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Each method returns an unexecuted Call: nothing reaches the network until execute() or enqueue()
 * runs, and one Call object runs only once, so a retry needs clone(). Retrofit parses these
 * annotations when a method is first invoked, or when the proxy is created if eager validation is
 * on, so a malformed path or unmatched placeholder fails then rather than at compile time.
 */
public interface HttpInterface {
    //查询版本
    @POST("api/customer/version")
    public Call<VersionResult> checkVersion(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp);

    /**
     * Sends no headers at all, only the field map. It is the one method whose reply type is the
     * short-token result; every other method takes its shortToken string as a plain argument from
     * the caller.
     */
    @POST("api/customer/gettoken")
    public Call<ShortTokenResult> getShortToken(@Body Map<String, Object> fields);

    /**
     * Unlike getRegister, login sends both the shortToken and timestamp headers along with the
     * credentials map. Retrofit leaves a header out of the request when its argument is null
     * rather than sending an empty value.
     */
    @POST("api/customer/login")
    public Call<CustomerResult> getLogin(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    /**
     * Logout has no body; the request consists only of the two headers. Its path sits under app/
     * while login and register sit under api/.
     */
    @POST("app/customer/logout")
    public Call<HttpResult> getLogout(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp);

    /**
     * Register, like getShortToken and rePassword, sends the field map with no token or timestamp
     * header.
     */
    @POST("api/customer/register")
    public Call<CustomerResult> getRegister(@Body Map<String, Object> fields);

    @POST("app/customer/family/add")
    public Call<HttpResult> getFamilyAdd(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/family/del")
    public Call<HttpResult> getFamilyDel(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    /**
     * The familyId argument fills the {familyId} segment. Retrofit URL-encodes it and throws
     * IllegalArgumentException for a null path value, while the edited fields travel in the body.
     */
    @POST("app/customer/family/edit/{familyId}")
    public Call<HttpResult> updateInfo(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Path("familyId") String familyId, @Body Map<String, Object> fields);

    @POST("app/customer/main")
    public Call<MainEntyResult> getMainInfo(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/mine")
    public Call<MineEntyResult> getMineInfo(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    /**
     * Takes no body, so the list returned depends only on what the two headers carry.
     */
    @POST("app/customer/family/views")
    public Call<FamilyListResult> getFamilyList(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp);

    @POST("app/customer/bloodglucose/add")
    public Call<HttpResult> addBloodglucose(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/bloodpressure/add")
    public Call<HttpResult> addBloodpressure(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/smoke/addsmoking")
    public Call<HttpResult> addSmoking(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    /**
     * Named for blood values but posts to the gis endpoint; its sibling getBloodValues reads raw
     * records from bloodglucose/records, and this one returns the statistics shape.
     */
    @POST("app/customer/gis")
    public Call<GisRecordStatisticsResult> getBloodStatistics(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/bloodglucose/records")
    public Call<GisRecordResult> getBloodValues(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/bloodpressure/records")
    public Call<BpiRecordResult> getBloodpressureValue(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/bloodpressure/bpi")
    public Call<BpiStatisticsResult> getBloodpressureStatistics(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/question/listMain")
    public Call<MainQuestionResult> getQuestionList(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    /**
     * The question id goes in the path and there is no body, even though the method is a POST.
     */
    @POST("app/customer/question/detailsMain/{mainQuestionId}")
    public Call<QuestDetailResult> getQuestionDetail(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Path("mainQuestionId") String mainQuestionId);

    @POST("app/customer/question/endMain/{familyId}/{mainQuestionId}")
    public Call<HttpResult> endQuestion(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Path("familyId") String familyId, @Path("mainQuestionId") String mainQuestionId);

    @POST("app/customer/question/addMain")
    public Call<HttpResult> addMainQuestion(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/question/commentMain")
    public Call<HttpResult> addCommentMain(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/question/addAskAnswer")
    public Call<HttpResult> addAskAnswer(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/editpassword")
    public Call<HttpResult> editPassword(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/edittelephone")
    public Call<HttpResult> editTelephone(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/eprescription/getclinical")
    public Call<ClinicalResult> getClinical(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp);

    @POST("app/customer/doctor/view/{id}")
    public Call<DoctorResult> getDoctorDetail(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Path("id") String id);

    @POST("app/customer/doctors/{id}")
    public Call<DoctorListResult> getDoctorlist(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Path("id") String id);

    @GET("app/customer/eprescription/viewnew/{customerFamilyId}")
    public Call<RecipeResult> getNewRecipe(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Path("customerFamilyId") String customerFamilyId);

    @GET("app/customer/eprescription/view/{id}")
    public Call<RecipeResult> getRecipeByAssess(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Path("id") String id);

    @POST("app/customer/stressTest/views")
    public Call<AtressTestAddResult> getStressTestList(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    /**
     * Returns AtressTestAddEntyResult, whereas seaveAtressTest on stressTest/add returns only a
     * plain HttpResult, so only this six-minute variant yields parsed data beyond the base result.
     */
    @POST("app/customer/stressTest/addsix")
    public Call<AtressTestAddEntyResult> seaveAtressTestSix(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/electrocardio/add")
    public Call<ElectrocardioAddResult> electrocardioAdd(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/hrv/add")
    public Call<HrvUploadResultBO> addHrvValue(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    /**
     * Parsed with ElectrocardioAddResult, the same reply type as electrocardioAdd, so a change to
     * that class affects both the sport upload and the electrocardio upload.
     */
    @POST("app/customer/sport/add")
    public Call<ElectrocardioAddResult> addSportRecords(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/sport/changeFragment")
    public Call<HttpResult> changeSport(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/sport/addFragment")
    public Call<HttpResult> sportRecovery(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/sport/start")
    public Call<HttpResult> startSport(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/stressTest/stopReason")
    public Call<HttpResult> sixStopReason(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/sport/records")
    public Call<SportRecordsResult> getSportRecords(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/basic/editpath")
    public Call<HttpResult> updateFilePath(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/fragment/add")
    public Call<HttpResult> uploadECGFragment(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/medicine/views")
    public Call<MedicResult> getMedicinfo(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/medicinetype/views")
    public Call<MedicTypeResult> getMedicinetype(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp);

    @GET("{EcgFilePath}")
    @Streaming
    public Call<ResponseBody> getFile(@Path("EcgFilePath") String EcgFilePath);

    @POST("app/customer/electrocardio/detail")
    public Call<ElectrocardioResult> getEcgDetail(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/stressTest/view/{id}")
    public Call<AtressTestDetailResult> getStressTestDetail(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Path("id") String id);

    @POST("app/customer/stressTest/getdoctorsix")
    public Call<SixMinuteTestListResult> getDuringSixTestList(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @Multipart
    @POST("app/fileupload/{familyId}")
    public Call<FileEntyResult> uploadPic(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Path("familyId") String familyId, @Part("description") RequestBody description, @Part MultipartBody.Part file);

    @POST("app/customer/doctorsixpush")
    public Call<HttpResult> pushStart(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/stressTest/doctorsix")
    public Call<HttpResult> uploadSixResult(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    /**
     * Declared with Map<String, String> rather than Map<String, Object>, so every value placed in
     * this body must already be a string.
     */
    @POST("app/customer/taskdrug/views")
    public Call<MieRecordResultBO> getMieRecordList(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, String> fields);

    @POST("app/customer/stressTest/add")
    public Call<HttpResult> seaveAtressTest(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    /**
     * Looks up a six-minute test report by the id in the path. Like getStressTestDetail, it posts
     * no body.
     */
    @POST("app/customer/stressTest/getSixInfo/{id}")
    public Call<SixMinuteTestReportResult> getSixTestReport(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Path("id") String id);

    @POST("app/customer/message")
    public Call<PushResult> getNews(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/feedback/sendFeedback")
    public Call<HttpResult> sendFeedback(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    /**
     * Requests a verification code with a timestamp and sign header but no shortToken. The caller
     * computes the sign value; nothing in this interface derives it.
     */
    @POST("api/send/valid/code")
    public Call<HttpResult> sendValidCode(@Header("timestamp") String timestamp, @Header("sign") String sign, @Body Map<String, Object> fields);

    /**
     * The leading slash makes Retrofit resolve this path against the host root instead of
     * appending it to the base URL's path. Any path segment in the base URL is therefore dropped
     * for this call only. It also sends shortToken on top of the timestamp and sign that
     * sendValidCode uses.
     */
    @POST("/api/customer/send/valid/code")
    public Call<HttpResult> sendValidCodeForMod(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Header("sign") String sign, @Body Map<String, Object> fields);


    /**
     * Password reset sends only the field map with no headers, in contrast to editPassword, which
     * goes to an app/ path with both headers.
     */
    @POST("api/customer/repass")
    public Call<HttpResult> rePassword(@Body Map<String, Object> fields);

    @POST("app/customer/sport/find")
    public Call<SportEntyResult> getSportDetail(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    /**
     * Posts to app/customer/myinfo, not under a sport/ segment, although it parses into
     * SportMyInfoResult; getSportStatistics likewise posts to the bare app/customer/statistics
     * path.
     */
    @POST("app/customer/myinfo")
    public Call<SportMyInfoResult> sportMyInfo(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/statistics")
    public Call<SportStatisticsResult> getSportStatistics(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/hrv/records")
    public Call<HrvRecordResult> getHrvValue(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    /**
     * The sport id is placed in the path; the request has no body and returns the fragment list
     * for that sport.
     */
    @POST("app/customer/sport/findfragment/{sportId}")
    public Call<FindFragmentResult> findFragment(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Path("sportId") String sportId);

    /**
     * A GET under app/doctor/ rather than app/customer/, carrying the sportId in the path and
     * returning heart-rate and speed graph data.
     */
    @GET("app/doctor/sport/drawing/{sportId}")
    public Call<HrSpeedResult> hrSpeedGraph(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Path("sportId") String sportId);

    /**
     * Returns electrocardio record points; getEcgStatistics on electrocardio/ecg returns the
     * abnormal-count statistics from the same family of endpoints.
     */
    @POST("app/customer/electrocardio/records")
    public Call<EcgPointEntyResult> getEcgValues(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/electrocardio/ecg")
    public Call<EcgAbnormalStatisticsResult> getEcgStatistics(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);


    /**
     * Sends only the shortToken header, with no timestamp, and the mac value as a path segment,
     * which Retrofit URL-encodes.
     */
    @GET("device/bind/{mac}")
    public Call<HttpResult> bindDevice(@Header("shortToken") String shortToken, @Path("mac") String mac);

    /**
     * Although it lives under api/, this call sends both headers, unlike most other api/ paths.
     */
    @POST("api/customer/web/appbinding")
    public Call<HttpResult> bindDoctor(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    /**
     * Sends only the field map, with neither token nor timestamp.
     */
    @POST("api/customer/find/information")
    public Call<InformationResult> getInformation(@Body Map<String, Object> fields);

    //健康助手
    @POST("api/customer/assistant/findAll")
    public Call<HealthAssistantListResult> getHealthAssistantList(@Header("shortToken") String shortToken, @Body Map<String, Object> fields);

    /**
     * A GET at the top-level identity/status path, outside both api/ and app/, carrying only the
     * two headers.
     */
    @GET("identity/status")
    public Call<IdCardStatusResult> getIdCardStatus(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp);

    @POST("app/customer/taskdrug/add")
    public Call<HttpResult> taskdrugAdd(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    @POST("app/customer/taskdrug/edit")
    public Call<HttpResult> editMieRecord(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Body Map<String, Object> fields);

    /**
     * Uses HTTP DELETE with the record id in the path and no body. The other medication-task calls
     * use POST or GET.
     */
    @DELETE("app/customer/taskdrug/delete/{id}")
    public Call<HttpResult> deleteMieRecordList(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Path("id") String id);

    /**
     * The time argument is appended as the query parameter time. Retrofit omits the parameter
     * entirely when the argument is null, while a null id in the path throws instead.
     */
    @GET("app/customer/taskdrug/finish/{id}")
    public Call<HttpResult> comletedMieRecord(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Path("id") String id, @Query("time") String time);

    /**
     * Mirrors comletedMieRecord in shape: the same id path segment and time query, but it targets
     * the cancel endpoint.
     */
    @GET("app/customer/taskdrug/cancel/{id}")
    public Call<HttpResult> notMieRecord(@Header("shortToken") String shortToken, @Header("timestamp") String timestamp, @Path("id") String id, @Query("time") String time);

}
