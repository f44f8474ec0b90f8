/*
 * Stand-in for the uni-app host's WeChat sign-in callback activity. Sign-in services are not
 * rebuilt: the activity starts and shows nothing.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
