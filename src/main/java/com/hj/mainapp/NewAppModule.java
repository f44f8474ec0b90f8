/*
 * Registers script-callable methods for the uni-app runtime. One method starts a new DCloud entry
 * activity for a given appid by setting the shared default boot path first. The other returns a
 * fixed success object at once.
 */
package com.hj.mainapp;

import android.app.Activity;
import android.content.Intent;

import com.taobao.weex.annotation.JSMethod;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAppModule extends UniModule {

    //WeexModule注册異步方法的註解，只能返回void類型
    @JSMethod
    public void openNewActivity(String appid){
        // The intent's context comes from mWXSDKInstance, but the launch below casts
        // mUniSDKInstance's context to Activity, so that context must be an Activity.
        Intent intent = new Intent(mWXSDKInstance.getContext(), PandoraEntryActivity.class);
        //设置打开新Activity的 appid
        BaseInfo.sDefaultBootApp = BaseInfo.sBaseFsAppsPath + "/" + appid;

        // The path set just above is static, shared state. For appid "A" it becomes
        // sBaseFsAppsPath + "/A", and the started activity carries the same appid as an extra.
        intent.putExtra("__start_from_to_class__", "io.dcloud.PandoraEntry");
        intent.putExtra("appid", appid);

        ((Activity) mUniSDKInstance.getContext()).startActivity(intent);
    }


    //WeexModule注册同步方法的註解，返回类型可以是String、JSONObject、int、float、double、boolean
    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        JSONObject data = new JSONObject();

        // put only throws for a null key or a non-finite number, so this catch only turns the
        // checked exception into an unchecked one.
        try {
            data.put("code", "success");
        } catch (JSONException e){
            throw new RuntimeException(e);
        }
        return data;
    }

}
