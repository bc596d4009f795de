/* Stand-in for Umeng social sign-in and share (com.umeng.socialize), not served by Maven Central: a plain stand-in that reaches no platform app; a WeChat sign-in completes with the profile a test sets. Only the members this app calls. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;

/**
 * The WeChat callback screen. WeChat starts it with its answer in the intent's extras (ERR_CODE:
 * 0 authorised, -2 cancelled; ERR_STR); the answer goes to the waiting sign-in and the screen closes.
 */
public class WXCallbackActivity extends Activity {
    public static final String ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String ERR_STR = "_wxapi_baseresp_errstr";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMShareAPI.get(this).onWeChatResponse(getIntent().getIntExtra(ERR_CODE, -1), getIntent().getStringExtra(ERR_STR));
        finish();
    }
}
