/*
 * Weibo share callback activity built on Umeng's base class, adding nothing.
 */
package com.renvitia.inticaremr.ui.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
