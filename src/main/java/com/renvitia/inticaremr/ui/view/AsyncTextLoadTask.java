/*
 * Loads one page of comma-separated ECG samples from a RandomAccessFile on a background thread and
 * hands it to DetailEcgActivity for drawing. Pages are fixed perLen-byte slices, and the task
 * reads and writes the activity's paging state (sum_data, lastPage, currentLen) and clears its
 * isLoading flag when done. control_flag 2 jumps to the page picked on the seek bar. Any other
 * flag steps one page forward (direction 1) or back (direction 2), and flag 1 first counts the
 * pages and the samples per page. onPostExecute draws the page and, given a sample position,
 * scrolls to it after a short delay.
 */
package com.renvitia.inticaremr.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.ui.activity.ecg.DetailEcgActivity;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AsyncTextLoadTask extends AsyncTask<Object, String, String> {

    private RandomAccessFile rf;
    private Context context;
    public String TAG = "AsyncTextLoadTask";
    private DetailEcgActivity activity;
    /**
     * position is a sample index across the whole file; values of 0 or below mean no target
     * sample.
     */
    private int position = -1, control_flag;
    private int direction;
    String[] readEcg;
    /**
     * Upper limit applied to the sample offset within a page before it is turned into a scroll
     * position.
     */
    int maxBottom = 4730;
    /**
     * Page size in bytes; every seek is a multiple of it.
     */
    int perLen = 36000;
    int minTop;
    int range;
    /**
     * Number of samples in the first page, set only when control_flag is 1; position-to-page
     * conversion divides by it.
     */
    int pageSize;
    private int progress;

    @Override
    protected String doInBackground(Object... objs) {

        if (control_flag == 1) {
            try {
                // For a 90000-byte file, 90000 % 36000 = 18000, so sum_data = 2 + 1 = 3 pages and
                // the last page holds 18000 bytes; a 72000-byte file gives exactly 2 pages with
                // lastPage 36000.
                if (rf.length() % perLen == 0){
                    activity.sum_data = (int) (rf.length() / perLen);
                    activity.lastPage = perLen;
                }else {
                    activity.sum_data = (int) (rf.length() / perLen) + 1;
                    activity.lastPage = (int) (rf.length() % perLen);
                }
                byte[] buf = new byte[perLen];
                rf.read(buf, 0, perLen);
                String first_page = new String(buf);
                pageSize = first_page.split(",").length;
                HiLog.i(TAG,"pageSize:"+pageSize);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        try {
            System.out.println("数据总长：" + rf.length() + ",总页数：" + activity.sum_data + ",control_flag:" + control_flag + ",direction:" + direction + ",position:" + position);
        } catch (IOException e) {
            e.printStackTrace();
        }

        StringBuilder jsonStr1 = new StringBuilder();

        if (control_flag == 2) {
            HiLog.i(TAG, "根据seekbar 进行跳转");
            // Seek-bar progress is 0-based while currentLen is 1-based, so progress 2 selects page
            // 3 at byte offset 72000.
            activity.currentLen =(progress+1);
            try {
                rf.seek(progress * perLen);
                // Only the final page can be shorter, so it is read with lastPage bytes instead of
                // perLen.
                if (activity.currentLen < activity.sum_data){
                    HiLog.i(TAG, "s未到文件末尾最后一页");
                    byte[] buf = new byte[perLen];
                    rf.read(buf, 0, perLen);
                    String txt2 = new String(buf);
                    readEcg = txt2.split(",");
                }else {
                    HiLog.i(TAG, "s到文件末尾最后一页");
                    byte[] buf = new byte[activity.lastPage];
                    rf.read(buf, 0, activity.lastPage);
                    String txt2 = new String(buf);
                    readEcg = txt2.split(",");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (position > 0) {
                // Turns a sample index into pages already passed: with pageSize 9000, position
                // 20000 gives currentLen 2, and a forward step then reads page 3 at offset 72000.
                activity.currentLen = (position / pageSize);
            }

            if (direction == 1) {
                HiLog.i(TAG, "前翻");
                try {
                    // currentLen counts pages shown so far; at the last page there is nothing left
                    // to read, and a null readEcg tells onPostExecute to draw nothing.
                    if (activity.currentLen < activity.sum_data) {
                        rf.seek(perLen * activity.currentLen);
                        activity.currentLen ++;
                        if (activity.currentLen == activity.sum_data){
                            HiLog.i(TAG, "到最后一页");
                            byte[] buf = new byte[activity.lastPage];
                            rf.read(buf, 0, activity.lastPage);
                            String txt2 = new String(buf);
                            readEcg = txt2.split(",");
                        }else{
                            HiLog.i(TAG, "未到最后一页");
                            byte[] buf = new byte[perLen];
                            rf.read(buf, 0, perLen);
                            String txt2 = new String(buf);
                            readEcg = txt2.split(",");
                        }
                    } else {
                        readEcg = null;
                    }
                    System.out.println("lhb direction" + direction + " currentLen:" + activity.currentLen);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (direction == 2) {
                try {
                    HiLog.i(TAG, "后返");
                    // Going back from page n re-reads page n-1, which starts at (n-2)*perLen; with
                    // currentLen 3 it seeks to 36000 and ends at 2. An earlier page is never the
                    // short last one, so a full perLen read fits.
                    if (activity.currentLen >= 2) {
                        rf.seek(perLen * (activity.currentLen - 2));
                        activity.currentLen -- ;
                        byte[] buf = new byte[perLen];
                        rf.read(buf, 0, perLen);
                        String txt2 = new String(buf);
                        readEcg = txt2.split(",");
                    } else {
                        readEcg = null;
                    }
                    System.out.println("lhb direction" + direction + " currentLen:" + activity.currentLen);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The returned string carries no data; the page reaches onPostExecute through the readEcg
        // field.
        return jsonStr1.toString();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * context is cast to DetailEcgActivity at once, and every seek and read here moves rf's shared
     * file pointer.
     */
    public AsyncTextLoadTask(Context context, RandomAccessFile rf, int direction, int control_flag,int progress, int position) {
        this.context = context;
        this.rf = rf;
        this.position = position;
        this.direction = direction;
        activity = ((DetailEcgActivity) context);
        this.control_flag = control_flag;
        this.progress = progress;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The seek bar runs from 0 to sum_data-1, one step per page, matching the progress+1
        // mapping used for jumps.
        if (control_flag == 1&&activity.sum_data > 0){
            activity.seekBarControl.setMax(activity.sum_data - 1);
        }
        if (activity.currentLen > 0) {
            activity.seekBarControl.setProgress(activity.currentLen - 1);
        }

        if (readEcg != null && readEcg.length > 1) {

            // The last drawEcg argument is 1 only for the first page.
            if (activity.currentLen - 1 == 0) {
                activity.drawEcg(readEcg, readEcg.length, 1);
            } else {
                activity.drawEcg(readEcg, readEcg.length, 0);
            }

            // Scrolling is posted 200 ms later on a Handler created in onPostExecute, which runs
            // on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    activity.borderScrollView.smoothScrollTo(1, 5);

                    if (position > 0) {
                        if (position % readEcg.length > maxBottom)
                            position = maxBottom;
                        // Fraction of a page where the sample lies: position 20000 over 9000
                        // samples gives 2.222, and its fractional part 0.222 times the scroll
                        // range gives the x offset.
                        float scallPercent = (float) position / readEcg.length;
                        scallPercent = scallPercent - (int) scallPercent;
                        range = activity.getScallRange();
                        int scallPosition = (int) (scallPercent * range);

                        HiLog.i(TAG, "scallPercent" + scallPercent + ",Range:" + range + ",scallPisition:" + scallPosition);
                        activity.borderScrollView.smoothScrollTo(scallPosition, 0);

                        position = -1;
                    }
                }
            }, 200);
        }
        // Cleared on every path, including loads that leave readEcg null, so the activity can
        // start the next load.
        activity.isLoading = false;
    }


}
