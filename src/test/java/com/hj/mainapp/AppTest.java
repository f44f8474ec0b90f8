/*
 * Checks the app shell wiring. Page.start is expected to boot PdActivity and register each
 * component and module name with the uni engine. The newapp module opens the host activity for an
 * app id, and utils checks whether an intent resolves before launching it. The XView card host,
 * the WX entry activity and ArcWebView's first load are also checked. Finally the
 * ProcessConnection stub is exercised both in-process and through a forwarding binder.
 */
package com.hj.mainapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.hj.arcgisComponent.ArcMap;
import com.hj.arcgisComponent.ArcMap3D;
import com.hj.arcgisComponent.ArcMeasureToolView;
import com.hj.arcgisComponent.ArcWebView;
import com.hj.arcgisComponent.DownloadManager;
import com.hj.arcgisComponent.GDALModule;
import com.hj.arcgisComponent.TTSModule;
import com.hj.arcgisComponent.ToastModule;
import com.hj.arcgisComponent.Utils;
import com.hj.arcgisComponent.XView;
import com.hj.mainapp.wxapi.WXEntryActivity;
import com.hj.services.module.ServiceMananger;
import com.meetsl.scardview.SCardView;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.weex.adapter.webview.WXDCWeb;
import io.dcloud.start.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void bootRegistersEveryPlugin() throws Exception {
        Page page = Page.start();
        assertTrue(page.activity instanceof PdActivity);
        // Each registered name must map to exactly this class.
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

    @Test
    public void newAppOpensTheHostActivityForAnApp() throws Exception {
        Page page = Page.start();
        page.step("{call:'newapp.openNewActivity',args:['B']}");
        // Opening app "B" sets the default boot app to the apps path plus "/B".
        assertEquals(BaseInfo.sBaseFsAppsPath + "/B", BaseInfo.sDefaultBootApp);
        // The "started " prefix is 8 characters, so the rest is an intent URI, parsed back with
        // Intent.parseUri.
        Intent intent = Intent.parseUri(page.lines("started ").get(0).substring(8), 0);
        assertEquals("io.dcloud.PandoraEntryActivity", intent.getComponent().getClassName());
        assertEquals("B", intent.getStringExtra("appid"));
        assertEquals("io.dcloud.PandoraEntry", intent.getStringExtra("__start_from_to_class__"));
        page.step("{call:'newapp.testSyncFunc'}");
        assertEquals("return newapp.testSyncFunc {\"code\":\"success\"}", page.lines("return").get(0));
    }

    @Test
    public void utilsFindsAndOpensApps() throws Exception {
        Page page = Page.start();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("demo://open"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.demo";
        info.activityInfo.name = "com.demo.Main";
        shadowOf(page.activity.getPackageManager()).addResolveInfoForIntent(view, info);
        page.step("{call:'utils.isInstall',args:['demo://open']}");
        page.step("{call:'utils.isInstall',args:['none://open']}");
        assertEquals("callback utils.isInstall {\"success\":true}", page.lines("callback").get(0));
        assertEquals("callback utils.isInstall {\"success\":false}", page.lines("callback").get(1));
        page.step("{call:'utils.openApp',args:['demo://open']}");
        // openApp starts an ACTION_VIEW intent carrying the given URI as its data.
        Intent started = Intent.parseUri(page.lines("started ").get(0).substring(8), 0);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("demo://open", started.getDataString());
    }

    @Test
    public void shellPieces() throws Exception {
        Page page = Page.start();
        // The test expects an XView with a box-shadow style to be hosted in an SCardView.
        page.step("{create:'XView',ref:'card',style:{boxShadow:'0 2px 4px #000'}}");
        assertTrue(page.instance.getComponent("card").getHostView() instanceof SCardView);
        // setup() runs the activity through create, start and resume, so a non-null result shows
        // it survives launch.
        assertNotNull(Robolectric.buildActivity(WXEntryActivity.class).setup().get());
        // The URL is expected to load on construction, as the shadow's last loaded URL shows.
        ArcWebView web = new ArcWebView(page.activity, "https://example.com/a.html", new WXDCWeb());
        assertEquals("https://example.com/a.html", shadowOf(web.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void processConnectionIsLocalInProcessAndProxiedAcross() throws Exception {
        int[] calls = {0};
        ProcessConnection.Stub stub = new ProcessConnection.Stub() {
            @Override
            public void getLocation() {
                calls[0]++;
            }
        };
        // asInterface on a local stub returns the stub itself, with no proxy.
        assertSame(stub, ProcessConnection.Stub.asInterface(stub));
        // A plain Binder that forwards transact to the stub acts as a remote binder: it has no
        // local interface, so asInterface must wrap it in a proxy.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        ProcessConnection proxy = ProcessConnection.Stub.asInterface(remote);
        assertTrue(proxy != stub && proxy.asBinder() == remote);
        // The proxy marshals the call into a transaction, which the binder forwards to the stub,
        // so getLocation runs exactly once.
        proxy.getLocation();
        assertEquals(1, calls[0]);
    }
}
