/*
 * Registers this package's map, measure-tool and 3D map components and its toast, tts, gdal,
 * download-manager and utils modules with the uni-app engine when the application is created,
 * under the names JS code uses to reach them.
 */
package com.hj.arcgisComponent;

import android.app.Application;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;

public class ArcMapProxy implements UniAppHookProxy {

    @Override
    public void onCreate(Application application) {
        try {

            // If any registration throws WXException, the remaining registrations in this block
            // are skipped.
            UniSDKEngine.registerUniComponent("ArcMap", ArcMap.class);
            UniSDKEngine.registerUniComponent("ArcMeasureTool", ArcMeasureToolView.class);
            UniSDKEngine.registerUniComponent("ArcMap3D", ArcMap3D.class);

            UniSDKEngine.registerUniModule("toast", ToastModule.class);
            UniSDKEngine.registerUniModule("tts", TTSModule.class);
            UniSDKEngine.registerUniModule("gdal", GDALModule.class);
            UniSDKEngine.registerUniModule("downmanager", DownloadManager.class);
            UniSDKEngine.registerUniModule("utils", Utils.class);


        } catch (WXException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
