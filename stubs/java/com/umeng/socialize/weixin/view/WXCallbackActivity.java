package com.umeng.socialize.weixin.view;

import android.app.Activity;

/** Stand-in for Umeng's WXCallbackActivity, which WeChat calls back: a plain Activity here. */
public class WXCallbackActivity extends Activity {
}
