/* Stand-in for Umeng social sign-in and share (com.umeng.socialize), not served by Maven Central: a plain stand-in that reaches no platform app; a WeChat sign-in completes with the profile a test sets. Only the members this app calls. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * No platform app is reached. A QQ sign-in ends at once, on the main thread, as cancelled. A WeChat
 * sign-in waits for WeChat's answer, which comes back through the app's WXEntryActivity
 * (WXCallbackActivity): authorised, it completes with the profile a test set with setProfile.
 */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final int ACTION_GET_PROFILE = 2;
    private final Map<SHARE_MEDIA, Map<String, String>> profiles = new HashMap<>();
    private UMAuthListener weChatWaiting;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Stand-in only: the profile the platform gives once its user authorises the sign-in. */
    public static void setProfile(SHARE_MEDIA platform, Map<String, String> profile) {
        INSTANCE.profiles.put(platform, profile);
    }

    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (platform == SHARE_MEDIA.WEIXIN) weChatWaiting = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (platform != SHARE_MEDIA.WEIXIN) listener.onCancel(platform, ACTION_GET_PROFILE);
        });
    }

    /** WeChat's answer to the waiting sign-in: 0 authorised, -2 cancelled by the user, others failed. */
    public void onWeChatResponse(int errCode, String errStr) {
        UMAuthListener listener = weChatWaiting;
        weChatWaiting = null;
        if (listener == null) return;
        Map<String, String> profile = profiles.get(SHARE_MEDIA.WEIXIN);
        if (errCode == 0 && profile != null) {
            listener.onComplete(SHARE_MEDIA.WEIXIN, ACTION_GET_PROFILE, new HashMap<>(profile));
        } else if (errCode == -2) {
            listener.onCancel(SHARE_MEDIA.WEIXIN, ACTION_GET_PROFILE);
        } else {
            listener.onError(SHARE_MEDIA.WEIXIN, ACTION_GET_PROFILE, new Throwable(errStr));
        }
    }

    /**
     * Does nothing here. Umeng's forwards the result to the pending sign-in, which a QQ sign-in
     * waits for.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
