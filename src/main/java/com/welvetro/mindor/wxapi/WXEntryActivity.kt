/*
 * Inherits all WeChat callback handling from Umeng's WXCallbackActivity without overrides.
 */
package com.welvetro.mindor.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity()
