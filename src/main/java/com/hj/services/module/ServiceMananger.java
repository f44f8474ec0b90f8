/*
 * Exposes JavaScript-callable methods so a uni-app page can start, stop and configure a background
 * reminder service. Starting goes through a chain of permission checks. The notification check may
 * send the user to system settings and set a flag. The next activity resume clears that flag and
 * checks location permission. A granted permission, whether it is already held or comes back
 * through the request callback, launches DaemonService. The configuration calls write straight
 * into static fields on RemindUtils, DaemonService and LocationUtils, so any code reading those
 * fields sees the new values at once.
 */
package com.hj.services.module;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSONObject;
import com.hj.arcgisComponent.dialog.ConfirmDialog;
import com.hj.services.DaemonService;
import com.hj.services.utils.LocationUtils;
import com.hj.services.utils.RemindUtils;
import com.taobao.weex.annotation.JSMethod;

import io.dcloud.feature.uniapp.common.UniModule;

public class ServiceMananger extends UniModule {
    /**
     * Holds the Intent built by the latest startServices call; each start replaces it.
     */
    private Intent intent;
    /**
     * Set when the user confirms the notification dialog and consumed by onActivityResume, so the
     * location check runs once after the user comes back from settings.
     */
    private boolean isNeedStartServices = false;

    @JSMethod
    public void startDaemonServices() {
        Log.i("startDaemonServices", "startDaemonServices: ");
        getNotifyCationPermission();
    }

    /**
     * 动态申请定位权限
     */
    private void permissionRequest() {
        // Runtime permission checks exist only from API 23; below that the service starts
        // directly. Both fine and coarse location must already be granted to skip the request. The
        // request requires the instance context to be an Activity, and its answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED)
                startServices();
            else
                ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else
            startServices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results of other requests on the page, such as the map's, are not this module's.
        if (requestCode != 1)
            return;
        // Only the first result is examined, which is ACCESS_FINE_LOCATION in the request made by
        // permissionRequest. An empty result array, as when the request is cancelled, leads to the
        // toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startServices();
        } else
            Toast.makeText(mUniSDKInstance.getContext(), "定位权限未开启,将不支持提醒服务", Toast.LENGTH_SHORT).show();
    }

    @JSMethod
    public void stopServices() {
        DaemonService.close();
    }

    /**
     * 启动后台服务
     */
    private void startServices() {
        Log.i("startServices", "startServices: ");


        // The module's instance id is sent under the extra key "intenceid"; anything reading the
        // extra must use that exact spelling.
        intent = new Intent(mUniSDKInstance.getContext(), DaemonService.class);
        intent.putExtra("intenceid", mWXSDKInstance.getInstanceId());

        // From API 26 a background start must use startForegroundService, and the platform then
        // requires the started service to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.i("startServices", "startServices1: ");
            mUniSDKInstance.getContext().startForegroundService(intent);
        } else {
            Log.i("startServices", "startServices2: ");
            mUniSDKInstance.getContext().startService(intent);
        }
    }

    /**
     * 获取通知权限
     */
    private void getNotifyCationPermission() {
        // If notifications are already enabled, the service starts at once without the location
        // check; only the settings path goes through onActivityResume and permissionRequest.
        boolean isEnable = NotificationManagerCompat.from(mUniSDKInstance.getContext()).areNotificationsEnabled();
        if (!isEnable) {
            ConfirmDialog dialog = new ConfirmDialog(mUniSDKInstance.getContext());
            dialog.addListener(new ConfirmDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    if (confirm) {
                        // Set before leaving for settings so that the resume on return triggers
                        // the location check. Cancelling the dialog leaves it false, and then
                        // nothing starts.
                        isNeedStartServices = true;
                        dialog.cancel();
                        Intent intent = new Intent();
                        //这些都是常量不用记
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("android.provider.extra.APP_PACKAGE", mUniSDKInstance.getContext().getPackageName());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("app_package", mUniSDKInstance.getContext().getPackageName());
                            intent.putExtra("app_uid", mUniSDKInstance.getContext().getApplicationInfo().uid);

                        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setData(Uri.parse("package:" + mUniSDKInstance.getContext().getPackageName()));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", mUniSDKInstance.getContext().getPackageName(), null));
                        }
                        mUniSDKInstance.getContext().startActivity(intent);
                    }
                }
            }).setTitle("提示")
                    .setContent("请在“通知”中打开通知权限,否则语音提醒不生效")
                    .setNegativeButton("取消")
                    .setPositiveButton("去设置")
                    .show();
        } else
            startServices();
    }


    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // The flag is cleared before requesting permission so that later resumes, including the
        // one after the permission dialog closes, do not repeat the request.
        if (isNeedStartServices) {
            isNeedStartServices = false;
            permissionRequest();
        }

    }

    /**
     * 设置提醒配置
     *
     * @param configObject 提醒配置
     */
    @JSMethod
    public void setConfig(JSONObject configObject) {
        // The config must be stored first because readRemind reads the static configObject;
        // getObstacle later builds its type filter from the same object.
        RemindUtils.configObject = configObject;
        RemindUtils.readRemind();
    }

    /**
     * 是否开启提醒
     *
     * @param enableRemind 是否开启
     */
    @JSMethod
    public void enableRemind(boolean enableRemind) {
        // Written directly to a static field; nothing here restarts the service for the change.
        DaemonService.enableRemind = enableRemind;
    }

    /**
     * 设置定位服务延迟参数
     *
     */
    @JSMethod
    public void setLocationDelayConfig(int delay, int minDistanceM) {
        // Both values are stored in LocationUtils statics exactly as given, with no range check.
        LocationUtils.delay = delay;
        LocationUtils.minDistanceM = minDistanceM;
    }
}
