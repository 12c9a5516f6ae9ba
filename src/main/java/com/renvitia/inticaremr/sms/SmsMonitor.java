/*
 * Listens for incoming SMS through a receiver registered at runtime and passes matching message
 * bodies to an ISmsHandler. registerMonitor creates and registers the inner HFSmsReceiver. Its
 * onReceive calls back into handleSMS, which rebuilds the message from its PDUs, logs it and
 * forwards it to the handler. The handler must be set through setISmsHandler before a matching
 * message arrives. unregisterMonitor releases the receiver from the same Context.
 */
package com.renvitia.inticaremr.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.renvitia.inticaremr.lib.util.HiLog;

public class SmsMonitor {


    private static final String ACTION_SMS_BROADCAST = "android.provider.Telephony.SMS_RECEIVED";
    private static final String TAG = SmsMonitor.class.getSimpleName();

    public HFSmsReceiver hfSmsService;

    public Context mContext;

    ISmsHandler iSmsHandler;
    boolean isRegisted = false;


    public SmsMonitor(Context context) {
        mContext = context;
    }


    public void setInterceptPara() {
    }

    public void setISmsHandler(ISmsHandler iSmsHandler) {
        this.iSmsHandler = iSmsHandler;
    }

    /**
     * 注册短信收听器
     */
    public void registerMonitor() {
        // Both guards make repeat calls do nothing, so one receiver is never registered twice.
        if (hfSmsService == null && !isRegisted) {
            IntentFilter smsFilter = new IntentFilter(ACTION_SMS_BROADCAST);
            // The highest priority asks the system to deliver this ordered broadcast here ahead of
            // lower-priority receivers.
            smsFilter.setPriority(Integer.MAX_VALUE);
            smsFilter.addCategory(Intent.CATEGORY_DEFAULT);
            hfSmsService = new HFSmsReceiver();
            HiLog.v(TAG, "start sms receiver ");
            mContext.registerReceiver(hfSmsService, smsFilter);
            isRegisted = true;
        }
    }

    public void unregisterMonitor() {
        HiLog.d(TAG, "unregister listener ");
        // unregisterReceiver throws for a receiver that is not registered, so it is only called
        // while registered. The state below is reset either way, so a second call does nothing.
        if (hfSmsService != null && isRegisted) {
            mContext.unregisterReceiver(hfSmsService);
        }
        hfSmsService = null;
        isRegisted = false;
    }

    /**
     * Joins the body and sender of every PDU in arrival order, so a message split into parts
     * becomes one string. For example, parts "验证码12" and "34 hellofit" give "验证码1234 hellofit".
     */
    private void handleSMS(Intent intent) {
        StringBuilder str = new StringBuilder();
        StringBuilder address = new StringBuilder();

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] msg = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
            for (SmsMessage smsMessage : msg) {
                str.append(smsMessage.getDisplayMessageBody());
                address.append(smsMessage.getDisplayOriginatingAddress());

            }
            String smsBody = str.toString();
            HiLog.d(TAG, "sms message:" + handlePhoneHeader(address.toString()) + "-" + smsBody);
            // Only bodies that start with "验证码" and also contain "hellofit" reach the handler; all
            // others are only logged.
            if (smsBody.indexOf("hellofit") >= 0 && smsBody.startsWith("验证码")) {
                iSmsHandler.onSmsReceive(smsBody);
            }
        }
    }

    /**
     * Returns true at the first entry that str starts with (isStarts) or contains (otherwise).
     * Null or empty input gives false. For example, {"ab","cd"} with "xcd" gives true when
     * isStarts is false and false when it is true.
     */
    private boolean isContains(String[] strs, String str, boolean isStarts) {
        boolean result = false;
        if (str == null || strs == null || strs.length == 0) {
            return result;
        }

        for (String tmp : strs) {
            if (isStarts && str.startsWith(tmp)) {
                result = true;
                break;
            } else if (!isStarts && str.indexOf(tmp) != -1) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Cuts the text between two markers, where a null marker leaves that side open. "a[b]c" with
     * "[" and "]" gives "b", and with only "[" gives "b]c". The end marker is searched only after
     * the start marker. If a needed marker is missing, the input is returned unchanged.
     */
    private String substring(String str, String keyStart, String keyEnd) {
        if (str == null) {
            return null;
        }

        if (keyStart == null && keyEnd == null) {
            return str;
        }

        if (keyStart != null && keyEnd == null) {
            int iStart = str.indexOf(keyStart);
            if (iStart >= 0) {
                return str.substring(iStart + keyStart.length());
            }
        }

        if (keyStart == null && keyEnd != null) {
            int iEnd = str.indexOf(keyEnd);
            if (iEnd >= 0) {
                return str.substring(0, iEnd);
            }
        }

        if (keyStart != null && keyEnd != null) {
            int iStart = str.indexOf(keyStart);
            if (iStart >= 0) {
                int iEnd = str.indexOf(keyEnd, iStart + keyStart.length());
                if (iEnd >= 0) {
                    return str.substring(iStart + keyStart.length(), iEnd);
                }
            }
        }

        return str;
    }


    /**
     * Cuts just after the first "86" when a Chinese prefix is present. "+86123" gives index 1 + 2
     * = 3, so it returns "123", and "86123" also gives "123".
     */
    private String handlePhoneHeader(String address) {
        if (address == null) {
            return address;
        }

        if (address.startsWith("+86") || address.startsWith("0086") || address.startsWith("086") || address.startsWith("86")) {
            int iValidStr = address.indexOf("86") + 2;
            address = address.substring(iValidStr);
        }
        return address;
    }

    /**
     * A non-static inner class, so each instance routes matching intents to its own monitor's
     * handleSMS.
     */
    public class HFSmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SMS_BROADCAST.equalsIgnoreCase(intent.getAction())) {
                handleSMS(intent);
            }
        }

        /**
         * Stops the current ordered broadcast from reaching lower-priority receivers.
         */
        public void abort() {
            abortBroadcast();
        }

    }
}
