package com.hj.mainapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hj.arcgisComponent.ArcMap;
import com.hj.arcgisComponent.ArcMap3D;
import com.hj.arcgisComponent.ArcMeasureToolView;
import com.hj.arcgisComponent.DownloadManager;
import com.hj.arcgisComponent.GDALModule;
import com.hj.arcgisComponent.TTSModule;
import com.hj.arcgisComponent.ToastModule;
import com.hj.arcgisComponent.Utils;
import com.hj.arcgisComponent.XView;
import com.hj.services.module.ServiceMananger;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.start.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void bootRegistersEveryPlugin() throws Exception {
        Page page = Page.start();
        assertTrue(page.activity instanceof PdActivity);
        assertEquals(ArcMap.class, UniSDKEngine.getComponentClass("ArcMap"));
        assertEquals(ArcMeasureToolView.class, UniSDKEngine.getComponentClass("ArcMeasureTool"));
        assertEquals(ArcMap3D.class, UniSDKEngine.getComponentClass("ArcMap3D"));
        assertEquals(XView.class, UniSDKEngine.getComponentClass("XView"));
        assertEquals(ToastModule.class, UniSDKEngine.getModuleClass("toast"));
        assertEquals(TTSModule.class, UniSDKEngine.getModuleClass("tts"));
        assertEquals(GDALModule.class, UniSDKEngine.getModuleClass("gdal"));
        assertEquals(DownloadManager.class, UniSDKEngine.getModuleClass("downmanager"));
        assertEquals(Utils.class, UniSDKEngine.getModuleClass("utils"));
        assertEquals(ServiceMananger.class, UniSDKEngine.getModuleClass("services"));
        assertEquals(NewAppModule.class, UniSDKEngine.getModuleClass("newapp"));
    }
}
