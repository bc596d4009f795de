/* Stand-in for Umeng social sign-in and share (com.umeng.socialize), not served by Maven Central: a plain stand-in that signs nobody in. Only the members this app calls. */
package com.umeng.socialize;

public class UMShareConfig {
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        return this;
    }
}
