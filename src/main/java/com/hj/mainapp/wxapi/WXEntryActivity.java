package com.hj.mainapp.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * 用来处理微信返回的结果的Activity
 */

public class WXEntryActivity extends AbsWXCallbackActivity {

}
