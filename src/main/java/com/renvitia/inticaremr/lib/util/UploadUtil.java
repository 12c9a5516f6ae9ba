/*
 * Pushes locally stored records to the server: ECG and sport rows from DButils, then six-minute
 * test rows from DBUtil. Each record goes through a chain of callbacks. Its file is uploaded
 * first, the returned file path and id are copied into the record, and only then is the record
 * itself posted; an ECG record needs a second file upload before that post. Local ECG and sport
 * rows are deleted, and six-minute rows are flagged, only inside the last success callback, so a
 * failure at any step leaves the row in the database for a later uploadFile call.
 */
package com.renvitia.inticaremr.lib.util;

import com.renvitia.inticaremr.InticareMRApplication;
import com.renvitia.inticaremr.bean.BeanDeliverBO;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.bean.ElectrocardioDB;
import com.renvitia.inticaremr.bean.FileBO;
import com.renvitia.inticaremr.bean.SixMinuteTestUploadBO;
import com.renvitia.inticaremr.bean.SportBO;
import com.renvitia.inticaremr.bean.SportDB;
import com.renvitia.inticaremr.datebase.DBUtil;
import com.renvitia.inticaremr.http.base.HttpCallBack;
import com.renvitia.inticaremr.http.base.HttpResult;
import com.renvitia.inticaremr.http.core.HttpUtils;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.result.ElectrocardioAddResult;
import com.renvitia.inticaremr.result.FileEntyResult;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadUtil {

    private static final String TAG = UploadUtil.class.getSimpleName();

    /**
     * Starts the ECG and sport loops each on its own new thread, then calls uploadCacheSix on the
     * calling thread without waiting for them; the network check in uploadCacheSix guards only the
     * six-minute part.
     */
    public static void uploadFile(){
        Gson gson = new Gson();
        List<ElectrocardioDB> electrocardioDBS = DButils.getInstance().selectEcg();
        if (!electrocardioDBS.isEmpty()) {
            new Thread(()->{
                for (ElectrocardioDB item : electrocardioDBS) {
                    // Each row keeps its record as JSON in ecgContent; the parsed object is
                    // captured by the callbacks and filled in as each upload returns.
                    ElectrocardioBO ecd = gson.fromJson(item.getEcgContent(), ElectrocardioBO.class);
                    HttpUtils.getInstance().uploadHealthFile(new HttpCallBack<FileEntyResult>() {
                        @Override
                        public void onSuccess(FileEntyResult result) {
                            // The main file's path and id must be set before uploadOnFlagFile,
                            // because ecdAdd posts this same object at the end of that chain.
                            FileBO data = result.getData();
                            ecd.setEcgFilePath(data.getFilePath());
                            ecd.setEcgFileId(data.getId());
                            //心电标志文件上传
                            uploadOnFlagFile(ecd, item);
                        }
                    }, ecd.getLocationFile(), CacheManager.getString("FAMILY_ID", ""));
                }
            }).start();
        }

        List<SportDB> sportDBS = DButils.getInstance().selectSport();
        if (!sportDBS.isEmpty()) {
            new Thread(()->{
                // Sport needs the file upload to succeed before the record is sent with the
                // file's path and id.
                for (SportDB item : sportDBS) {
                    SportBO sport = gson.fromJson(item.getSportContent(), SportBO.class);
                    HttpUtils.getInstance().uploadHealthFile(new HttpCallBack<FileEntyResult>() {
                        @Override
                        public void onSuccess(FileEntyResult result) {
                            sport.setEcgFilePath(result.getData().getFilePath());
                            sport.setEcgFileId(result.getData().getId());
                            //上传数据
                            HttpUtils.getInstance().addSportRecords(new HttpCallBack<ElectrocardioAddResult>() {
                                @Override
                                public void onSuccess(ElectrocardioAddResult result) {
                                    // The row is removed only after both the file upload and the
                                    // record post succeed; otherwise it stays for the next run.
                                    DButils.getInstance().deleteSport(item);
                                }
                            }, sport);
                        }
                    }, sport.getLocationFile(), CacheManager.getString("FAMILY_ID", ""));
                }
            }).start();
        }

        uploadCacheSix();
    }


    /**
     * Second step of the ECG chain. It uploads the on-flag file with a plain Retrofit Callback, so
     * a non-2xx response or a network failure ends the chain without action and the row is kept.
     */
    private static void uploadOnFlagFile(ElectrocardioBO ecd, ElectrocardioDB item) {
        HttpUtils.getInstance().uploadHealthFile(new Callback<FileEntyResult>() {
            @Override
            public void onResponse(Call<FileEntyResult> call, Response<FileEntyResult> response) {
                if (response.isSuccessful()) {
                    FileBO data = response.body().getData();
                    ecd.setOnFlagFileId(data.getId());
                    ecd.setOnFlagFilePath(data.getFilePath());
                    //计算时间
                    int size = 0;
                    // The main ECG file is reopened from HISTORY_LONG_FILE_PATH; available() on a
                    // freshly opened local file stream gives its remaining byte count, taken here
                    // as its size.
                    try (FileInputStream fis = new FileInputStream(new File(Constant.HISTORY_LONG_FILE_PATH + File.separator + ecd.getLocationFile()))) {
                        size = fis.available();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    int time = 0;
                    // Example: a 3,000,000-byte file gives 3000000 / 6 / 250 = 2000 as the
                    // duration. Integer division truncates, so a file under 1,500 bytes yields 0.
                    // If the file cannot be read, size stays 0, no duration is set and the record
                    // is still posted.
                    if (size > 0){
                        time = size / 6 / 250;
                        ecd.setDurationTime(time);
                    }
                    //上传数据
                    HttpUtils.getInstance().ecdAdd(new HttpCallBack<ElectrocardioAddResult>() {
                        @Override
                        public void onSuccess(ElectrocardioAddResult result) {
                            // Deleting the local row here, as the very last step, is what marks
                            // the ECG record as done.
                            DButils.getInstance().deleteEcg(item);
                        }
                    }, ecd);
                }
            }

            @Override
            public void onFailure(Call<FileEntyResult> call, Throwable t) {

            }
        }, ecd.getOnFlagLocationFile(), CacheManager.getString("FAMILY_ID", ""));
    }

    /**
     * Posts a six-minute record only when isUpload is not 1 and the file flag is non-zero. On
     * success it writes 1, 1 through updateSixRecord for the row keyed by family id and test time.
     */
    private static void updateRecord(SixMinuteTestUploadBO record) {
        if (record.getIsUpload() != 1 && record.getIsFileUpload() != 0) {
            HttpUtils.getInstance().upLoadSixTestResult(new HttpCallBack<HttpResult>() {
                @Override
                public void onSuccess(HttpResult object) {
                    DBUtil.instance().updateSixRecord(record.getFamilyId(), record.getTestTime(), 1, 1);
                    HiLog.i(TAG, "6分钟心电记录上传成功:" + record.getTestTime());
                }
            }, record);
        }
    }

    /**
     * Unlike the ECG and sport parts, this one stops at once without a network connection. It
     * loads only the rows that querySixRecordNotUpload returns for the family id cached under
     * FAMILY_ID.
     */
    private static void uploadCacheSix(){
        if (!Utils.isNetworkConnected(InticareMRApplication.getInstance())) {
            HiLog.i(TAG, "网络未连接终止上传线程");
            return;
        }
        String familyId = CacheManager.getString("FAMILY_ID", "");
        List<SixMinuteTestUploadBO> resList = DBUtil.instance().querySixRecordNotUpload(familyId);
        HiLog.i(TAG, "待上传的6分钟步行实验数据: " + resList.size());
        //无待上传
        if (resList.isEmpty()) {
            return;
        }

        //1上传传文件，文件上传成功标志位设为1
        //2上传参数，参数上传成功标志位设为1
        new Thread(() -> {
            for (SixMinuteTestUploadBO record : resList) {
                HiLog.i(TAG, "文件状态:" + record.getIsFileUpload() + " 记录状态：" + record.getIsUpload());
                // A record whose file already went up skips straight to posting the record;
                // otherwise the file is uploaded first.
                if (record.getIsFileUpload() == 1) {
                    updateRecord(record);
                } else {
                    HttpUtils.getInstance().uploadHealthFile(new HttpCallBack<FileEntyResult>() {
                        @Override
                        public void onSuccess(FileEntyResult result) {
                            record.setEcgFilePath(result.getData().getFilePath());
                            record.setEcgFileId(result.getData().getId());
                            // The new path and id are saved to the row before the flags are
                            // written.
                            DBUtil.instance().updateSixRecord(record.getFamilyId(), record.getTestTime(), record.getEcgFilePath(), record.getEcgFileId());
                            HiLog.i(TAG, "6分钟心电文件上传成功:" + record.getTestTime());
                            // The in-memory flag must be 1 before updateRecord runs, because that
                            // method skips any record whose file flag is 0.
                            record.setIsFileUpload(1);
                            DBUtil.instance().updateSixRecord(record.getFamilyId(), record.getTestTime(), 2, 1);
                            updateRecord(record);
                        }
                    }, record.getEcgLocationFile(), familyId);
                }
            }
        }).start();
    }

}
