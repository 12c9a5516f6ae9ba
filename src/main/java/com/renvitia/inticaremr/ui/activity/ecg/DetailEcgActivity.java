/*
 * Shows one stored ECG recording full-screen as a horizontally scrolling trace, reading samples
 * from a file under Constant.HISTORY_LONG_FILE_PATH through a RandomAccessFile. onCreate calls
 * getLayoutId, which records the screen size and sets fullscreen, then setContentView, then
 * setupViews to bind views, then initialized to read the recording's details from the intent and
 * open the file. Loads run as AsyncTextLoadTask instances: one on every resume, one at either
 * scroll edge, and one when the user drags the seek bar. The edge and seek paths share the
 * isLoading flag under a lock on the class object, so only one of them starts at a time. drawEcg,
 * getScallRange and the public fields currentLen, isLoading, position and mCurrentWidth are
 * exposed to code outside this class.
 */
package com.renvitia.inticaremr.ui.activity.ecg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvitia.inticaremr.R;
import com.renvitia.inticaremr.bean.DiseaseBO;
import com.renvitia.inticaremr.lib.define.Constant;
import com.renvitia.inticaremr.lib.manager.CacheManager;
import com.renvitia.inticaremr.lib.util.HiLog;
import com.renvitia.inticaremr.ui.view.AsyncTextLoadTask;
import com.renvitia.inticaremr.ui.view.BorderScrollView;
import com.renvitia.inticaremr.ui.view.DetailEcgView;
import com.renvitia.inticaremr.ui.view.OnScrollChangedListenerListenerSimple;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * CancelAdapt is the AndroidAutoSize marker interface that opts this screen out of automatic size
 * adaptation.
 */
public class DetailEcgActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CancelAdapt
{
    private static final String TAG = DetailEcgActivity.class.getSimpleName();
    /**
     * Evaluates to 25 * 5 * 60 = 7500.
     */
    private static final int MAX_COUNT_SAVE = 25 * 5 * 60;

    Context mContext;
    WindowManager wm;
    public DetailEcgView ecgView;
    RelativeLayout backLayout;
    LinearLayout left_layout;
    public BorderScrollView borderScrollView;
    public SeekBar seekBarControl;

    private TextView tv_begin, text_gain, text_basetime, text_heartrate, text_measure_time;

    String ecgIndex = null;
    ArrayList<DiseaseBO> diseaseList = null;

    private TextView title_tv;

    /**
     * Default only; initialized() replaces it with the intent's value before the file path is
     * built.
     */
    private String fileName = "/ecg_20160304-165144";

    /**
     * Opened in initialized() and handed to every load task; stays null if opening fails.
     */
    RandomAccessFile rf;
    public int sum_data;
    public int lastPage;
    public int currentLen = 0;
    /**
     * Set true before each scroll-edge or seek load; while true, further edge and seek requests
     * are ignored until it is cleared.
     */
    public boolean isLoading = false;
    public int mCurrentWidth;

    int average_hr;
    String during_time;

    /**
     * -1 unless the disease-view bundle supplies one; edge loads only start while it is <= 0, and
     * getScallRange() puts it back to -1.
     */
    int position = -1;

    Map<String, Object> settings = new HashMap<>();

    private String gainCtr = "";
    private String basetimeCtr = "";
    /**
     * Total recording length in seconds, parsed from during_time; stays 0 when no duration was
     * passed.
     */
    long time = 0;

    /**
     * Pixel size of the seek bar thumb; must be set before setupViews() scales the thumb image
     * with it.
     */
    int seekWidth, seekHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int layoutId = getLayoutId();
        // Everything below depends on setContentView having run.
        if (layoutId != 0)
        {
            setContentView(layoutId);
            getWindow().setBackgroundDrawable(null);
            mContext = this;
            // Set before preliminary() because setupViews() uses these values to scale the thumb.
            seekHeight = 150;
            seekWidth = 150;
            preliminary();
        }
    }

    protected void preliminary()
    {
        setupViews();
        initialized();
    }

    /**
     * Screen size captured by getLayoutId(); drawEcg() measures its own local width and height
     * instead.
     */
    int width;
    int height;

    /**
     * Besides returning the layout, this has side effects: it stores the screen size and makes the
     * window fullscreen before any content is set.
     */
    protected int getLayoutId()
    {
        wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        height = dm.heightPixels;
        width = dm.widthPixels;

        Window myWindow = this.getWindow();
        myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.activity_detail_ecg;
    }

    /**
     * The cast is unchecked, so a view of another type fails with ClassCastException only where
     * the result is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id)
    {
        return (T)findViewById(id);
    }

    protected void setupViews()
    {
        title_tv = (TextView)getView(R.id.title_tv);
        title_tv.setText(R.string.title_activity_detail_ecg);

        ecgView = (DetailEcgView)getView(R.id.detail_ecgView);
        borderScrollView = (BorderScrollView)getView(R.id.ecgScrollView);
        seekBarControl = (SeekBar)getView(R.id.seekbar_control);
        // The thumb image is scaled to exactly seekWidth x seekHeight pixels.
        BitmapDrawable newSeekPointDrawable = this.getNewDrawable(this, R.mipmap.seekbar_point, seekWidth, seekHeight);
        seekBarControl.setThumb(newSeekPointDrawable);
        text_gain = (TextView)getView(R.id.text_gain_ctr);
        text_basetime = (TextView)getView(R.id.text_basetime_ctr);
        text_heartrate = (TextView)getView(R.id.text_heartrate_average);
        text_measure_time = (TextView)getView(R.id.text_measure_time);
        tv_begin = (TextView)getView(R.id.tv_begin);

        left_layout = (LinearLayout)getView(R.id.left_layout);

        // The left header area works as a back button.
        left_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    protected void initialized()
    {
        mContext = this;
        Intent it = getIntent();

        // A missing extra reads as 0, so the plain-intent branch runs unless the type matches
        // DISEASE_VIEW_TYPE exactly.
        boolean isDiseaseView = it.getIntExtra(Constant.KEY_DISEASE_VIEW_TYPE, 0) == Constant.DISEASE_VIEW_TYPE;

        if (isDiseaseView)
        {
            Bundle bundle = it.getBundleExtra(Constant.DISEASE_POSITION_ECG);
            fileName = bundle.getString("filename");
            // In both branches average_hr falls back to 60 when the extra is missing.
            average_hr = bundle.getInt("average_hr", 60);
            during_time = bundle.getString("duration_time");
            position = bundle.getInt(Constant.DISEASE_POSITION);
        }
        else
        {
            fileName = getIntent().getStringExtra("filename");
            average_hr = getIntent().getIntExtra("average_hr", 60);
            during_time = getIntent().getStringExtra("duration_time");
        }

        // Without a duration, time stays 0, so onProgressChanged shows 00:00:00 at every position.
        if (during_time != null)
            time = DatetoSecond(during_time);

        seekBarControl.setOnSeekBarChangeListener(this);
        // With nothing cached this gives "10mm/mV" and "25mm/s"; drawEcg later checks
        // basetimeCtr's prefix to choose the time scale.
        int gain = CacheManager.getInt("gain", 10);
        int timeBase = CacheManager.getInt("timeBase", 25);
        gainCtr = gain + "mm/mV";
        basetimeCtr = timeBase + "mm/s";
        text_gain.setText(gainCtr);
        text_basetime.setText(basetimeCtr);
        text_heartrate.setText(average_hr + "");
        text_measure_time.setText(during_time);

        String path = Constant.HISTORY_LONG_FILE_PATH + File.separator + this.fileName;
        File file = new File(path);
        try
        {
            // On failure the stack trace is printed and rf stays null, yet it is still passed to
            // later loads.
            rf = new RandomAccessFile(file, "rw");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Both edges start a load only when position <= 0 and no load is running; they differ only
        // in the third constructor argument, 2 at the top edge and 1 at the bottom.
        borderScrollView.setOnScrollChangedListener(new OnScrollChangedListenerListenerSimple()
        {
            @Override
            public void onScrollTop()
            {
                //向左滑动
                HiLog.i(TAG, "onScrollTop position>0?:" + (position > 0) + ",position:" + position);
                if (position <= 0)
                {
                    // Locking the class object makes the check-and-set of isLoading atomic against
                    // onProgressChanged, which takes the same lock.
                    synchronized (DetailEcgActivity.class)
                    {
                        if (!isLoading)
                        {
                            isLoading = true;
                            new AsyncTextLoadTask(mContext, rf, 2, 0, 0, -1).execute();
                        }
                    }
                }
            }

            @Override
            public void onScrollBottom()
            {
                //向右滑动
                if (position <= 0)
                {
                    synchronized (DetailEcgActivity.class)
                    {
                        if (!isLoading)
                        {
                            isLoading = true;
                            new AsyncTextLoadTask(mContext, rf, 1, 0, 0, -1).execute();
                        }
                    }
                }
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt)
            {
                super.onScrollChanged(l, t, oldl, oldt);
            }
        });

    }

    /**
     * Sizes the view for sum points and plots result; e.g. screen width 1080, sum 500 and interval
     * 3.0 give drawWidth 1500 > 1080, so mCurrentWidth = 1500; type 1 adds 150*3+1 = 451 for 1951,
     * and a 50 mm/s base doubles it to 3902.
     */
    public void drawEcg(String[] result, int sum, int type)
    {
        HiLog.i(TAG, "drawEcg:" + sum + " " + type);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The trace gets two thirds of the screen height.
        int height = dm.heightPixels * 2 / 3;
        float floatX = ecgView.getPointNumInSizeFloat(width, height);

        // Screen-sized pages needed, e.g. sum 1000 at 400 points per screen gives ceil(2.5) = 3;
        // stays 0 when floatX is not positive, so no division by zero happens.
        int pageNums = 0;
        if (floatX > 0)
            pageNums = (int)Math.ceil(sum / floatX);

        float drawWidth = ((float)sum) * ecgView.ecgPointsIntervalWidth;
        if (drawWidth > width)
        {
            mCurrentWidth = (int)(sum * ecgView.ecgPointsIntervalWidth);
        }
        else
        {
            // Short data still gets a view 50 px wider than the screen.
            mCurrentWidth = width + 50;
        }
        if (type == 1)
        {
            // Room for the 150 prefix points drawn below when type is 1.
            mCurrentWidth = mCurrentWidth + (int)(150 * ecgView.ecgPointsIntervalWidth) + 1;
        }
        // A "50mm/s" time base spreads the same points over twice the width.
        if (basetimeCtr.startsWith("50"))
        {
            mCurrentWidth = mCurrentWidth * 2;
        }
        // init must run before any updatePaint call so the points land in a view of the new width.
        ecgView.init(mCurrentWidth, height, true, gainCtr, basetimeCtr);

        if (type == 1)
        {
            // For type 1, a fixed 150-point pattern is drawn first: 50 points at 0, 50 at 1000,
            // then 50 at 0.
            for (int a = 0; a < 50; a++)
            {
                ecgView.updatePaint(0);
            }
            for (int a = 0; a < 50; a++)
            {
                ecgView.updatePaint(1000);
            }
            for (int a = 0; a < 50; a++)
            {
                ecgView.updatePaint(0);
            }
        }

        if (result != null && result.length > 0)
        {
            for (int i = 0; i < result.length; i++)
            {
                // Empty entries are skipped; any other entry must parse as an int or
                // NumberFormatException propagates.
                if (!result[i].equals(""))
                {
                    ecgView.updatePaint(Integer.parseInt(result[i]));
                }

            }
        }

        HiLog.i(TAG, "borderScrollView width1:" + borderScrollView.getWidth() + " height:" + borderScrollView.getHeight());
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    float mx;
    float my;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the view's drawing resources after the activity is torn down.
        ecgView.recycle();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back finishes the screen directly and consumes the key.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        try
        {
            // Integer division: time 3600 with max 100 gives 36 s per step, so progress 50 shows
            // 00:30:00; a max of 0 throws, and the empty catch leaves the label unchanged.
            long everySencond = time / seekBar.getMax();
            tv_begin.setText(SecondtoDate(everySencond * progress));

            synchronized (DetailEcgActivity.class)
            {
                // A seek load starts only after some data has loaded (currentLen > 0) and when
                // progress differs from currentLen - 1.
                if (currentLen > 0 && currentLen - 1 != progress)
                {
                    if (!isLoading)
                    {
                        // Changes made in code rather than by the user's finger never start a
                        // load.
                        if (!fromUser)
                        {
                            return;
                        }
                        isLoading = true;
                        new AsyncTextLoadTask(mContext, rf, 1, 2, progress, -1).execute();
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        HiLog.i(TAG, "onresume borderScrollView.getTotalHorizontalScrollRange():" + borderScrollView.getTotalHorizontalScrollRange());
        try
        {
            // Every resume starts a load with the current position, without checking or setting
            // isLoading.
            new AsyncTextLoadTask(mContext, rf, 1, 1, 0, position).execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current horizontal scroll range and, 200 ms later, resets position to -1 on the
     * calling thread's looper, which re-enables the scroll-edge loads.
     */
    public int getScallRange()
    {
        int range = borderScrollView.getTotalHorizontalScrollRange();
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                position = -1;
            }
        }, 200);
        return range;
    }

    public BitmapDrawable getNewDrawable(Activity context, int resId, int setWidth, int setHeight)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, setWidth, setHeight, true);
        BitmapDrawable newDrawable = new BitmapDrawable(newBitmap);
        // A bitmap with no density gets the display's density as its target.
        if (newDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE)
        {

            newDrawable.setTargetDensity(context.getResources().getDisplayMetrics());

        }
        return newDrawable;
    }

    /**
     * "01:02:03" gives 3600 + 120 + 3 = 3723; a string without ':' is read as plain seconds, so
     * "90" gives 90; non-numeric parts throw NumberFormatException.
     */
    private int DatetoSecond(String date)
    {
        String[] time = date.split(":");
        int seconds = 0;

        if (time.length > 1)
        {
            seconds = Integer.parseInt(time[0]) * 60 * 60 + Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
        }
        else
        {
            seconds = Integer.parseInt(date);
        }
        return seconds;
    }

    /**
     * Each field is zero-padded below 10, so 3723 gives "01:02:03"; hours are not capped, so
     * 360000 gives "100:00:00".
     */
    private String SecondtoDate(long time)
    {
        String hour = "";
        String minute = "";
        String second = "";

        String date = "";
        hour = time / 3600 + "";
        if (Long.parseLong(hour) < 10)
        {
            date = "0" + hour + ":";
        }
        else
        {
            date = hour + ":";
        }

        minute = (time % 3600) / 60 + "";
        if (Long.parseLong(minute) < 10)
        {
            date += "0" + minute + ":";
        }
        else
        {
            date += minute + ":";
        }

        second = (time % 3600) % 60 + "";
        if (Long.parseLong(second) < 10)
        {
            date += "0" + second;
        }
        else
        {
            date += second;
        }

        return date;
    }
}
