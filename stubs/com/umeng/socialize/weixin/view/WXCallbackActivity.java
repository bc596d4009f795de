/* Stand-in for Umeng social sign-in and share (com.umeng.socialize), not served by Maven Central: a plain stand-in that signs nobody in. Only the members this app calls. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** The WeChat callback screen: with no WeChat behind it, it closes at once. */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
