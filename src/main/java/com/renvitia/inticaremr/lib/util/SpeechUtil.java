package com.renvitia.inticaremr.lib.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.renvitia.inticaremr.InticareMRApplication;
import com.renvitia.inticaremr.lib.manager.CacheManager;

import java.util.Locale;

/**
 * Voice prompts through Android's TextToSpeech in Chinese. One engine is shared by every
 * instance, so isSpeaking and stopSpeaking are static while each screen keeps its own instance.
 * Nothing is spoken while the voice setting ("voice", on by default) is off.
 */
public class SpeechUtil {

    private static final String TAG = SpeechUtil.class.getSimpleName();

    private static TextToSpeech tts;
    private static boolean ready;
    /**
     * Text asked for before the engine finished starting; it is spoken once the engine is ready.
     */
    private static String pending;
    private static int utteranceCount;
    private static final int NO_STATUS = Integer.MIN_VALUE;
    private static int initStatus = NO_STATUS;

    public SpeechUtil() {
        init(InticareMRApplication.getContext());
    }

    private static synchronized void init(Context context) {
        if (tts != null || context == null) {
            return;
        }
        initStatus = NO_STATUS;
        ready = false;
        TextToSpeech engine = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                synchronized (SpeechUtil.class) {
                    initStatus = status;
                    // An engine may answer from inside its constructor, before tts is assigned;
                    // init then finishes the start-up itself.
                    if (tts != null) {
                        onEngineInit();
                    }
                }
            }
        });
        tts = engine;
        if (initStatus != NO_STATUS) {
            onEngineInit();
        }
    }

    private static void onEngineInit() {
        if (initStatus != TextToSpeech.SUCCESS) {
            HiLog.e(TAG, "语音引擎初始化失败：" + initStatus);
            tts.shutdown();
            tts = null;
            pending = null;
            return;
        }
        int result = tts.setLanguage(Locale.CHINA);
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            result = tts.setLanguage(Locale.CHINESE);
        }
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            HiLog.e(TAG, "语音引擎不支持中文：" + result);
        }
        ready = true;
        if (pending != null) {
            String text = pending;
            pending = null;
            speak(text);
        }
    }

    /**
     * Speaks text at once, cutting off whatever is being spoken. Skipped when the voice setting is
     * off or the text is empty.
     */
    public void speaking(String text) {
        if (TextUtils.isEmpty(text) || !CacheManager.getBoolean("voice", true)) {
            return;
        }
        synchronized (SpeechUtil.class) {
            if (tts == null) {
                init(InticareMRApplication.getContext());
            }
            if (tts == null) {
                return;
            }
            if (!ready) {
                // Only the latest prompt is kept while the engine starts.
                pending = text;
                return;
            }
            speak(text);
        }
    }

    private static void speak(String text) {
        HiLog.i(TAG, "语音播报：" + text);
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, TAG + (++utteranceCount));
    }

    public static boolean isSpeaking() {
        synchronized (SpeechUtil.class) {
            return tts != null && ready && tts.isSpeaking();
        }
    }

    public static void stopSpeaking() {
        synchronized (SpeechUtil.class) {
            pending = null;
            if (tts != null && ready) {
                tts.stop();
            }
        }
    }
}
