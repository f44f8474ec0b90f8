/*
 * Drives the reminder service end to end through a scripted Page under Robolectric. Each step is a
 * JSON command: a call such as services.startDaemonServices, a click, an activity pause or resume,
 * a permission answer or a location fix. Assertions read back the lines the page recorded under a
 * prefix such as "started", "toast", "spoken" or "globalEvent local ". setUp clears the
 * DaemonService and LocationUtils singletons and the static enableRemind switch before starting a
 * fresh page. The tests cover the settings and permission path to a running service, denial and
 * cancel, location and address events until stopServices, and spoken obstacle reminders under the
 * seven config flags.
 */
package com.hj.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.location.LocationRequest;

import com.alibaba.fastjson.JSON;
import com.hj.services.utils.LocationUtils;
import com.hj.services.utils.RemindUtils;

import io.dcloud.start.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {
    private Page page;

    @Before
    public void setUp() throws Exception {
        // Static fields outlive a single test in the same JVM, so without these resets a test
        // would find the service or location helper left by an earlier one.
        ReflectionHelpers.setStaticField(DaemonService.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationUtils.class, "instance", null);
        // Only remindersSpeakTheObstaclesAhead turns reminders on; starting each test with them
        // off keeps speech out of the other tests.
        DaemonService.enableRemind = false;
        page = Page.start();
    }

    /**
     * Sets the shadow NotificationManager's enabled state, which the tests use to pick the path:
     * when off, startDaemonServices first shows the settings dialog; when on, it starts with no
     * dialog step.
     */
    private void notifications(boolean on) {
        shadowOf(page.activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(on);
    }

    /**
     * Gives null while no DaemonService has been started, as deniedOrCancelledStartsNothing
     * asserts.
     */
    private DaemonService service() {
        return (DaemonService) page.service(DaemonService.class);
    }

    /**
     * Sends a fix with no address fields, so it yields a "globalEvent local " line but no
     * "globalEvent localAddr" line; fix(30.52, 114.32, 2f) sends
     * {location:{lat:30.52,lon:114.32,speed:2.0}}.
     */
    private void fix(double lat, double lon, float speed) throws Exception {
        page.step("{location:{lat:" + lat + ",lon:" + lon + ",speed:" + speed + "}}");
    }

    @Test
    public void notificationsOffAskLocationAfterSettingsThenStartTheService() throws Exception {
        notifications(false);
        page.step("{call:'services.startDaemonServices'}");
        assertNotNull(page.activity.getWindow().getDecorView());
        // With notifications off, the first effect of startDaemonServices is a dialog rather than
        // a started service.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page.step("{click:'去设置'}");
        // substring(8) drops the 8-character "started " prefix, leaving the intent URI; the first
        // started line is the notification-settings intent for this package.
        Intent settings = Intent.parseUri(page.lines("started").get(0).substring(8), 0);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(page.activity.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        // The location permission request only appears once the activity has paused and resumed,
        // which is how returning from settings is simulated here.
        page.step("{activity:'pause'}");
        page.step("{activity:'resume'}");
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        page.step("{grant:true}");
        // The second started line is the service start, and its "intenceid" extra carries the
        // page's instance id.
        Intent start = Intent.parseUri(page.lines("started").get(1).substring(8), 0);
        assertEquals(DaemonService.class.getName(), start.getComponent().getClassName());
        assertEquals(page.instance.getInstanceId(), start.getStringExtra("intenceid"));
        assertNotNull(shadowOf(service()).getLastForegroundNotification());
        // A further pause and resume must not start anything again, so the count of started lines
        // stays at 2.
        page.step("{activity:'pause'}");
        page.step("{activity:'resume'}");
        assertEquals(2, page.lines("started").size());
    }

    @Test
    public void deniedOrCancelledStartsNothing() throws Exception {
        notifications(false);
        page.step("{call:'services.startDaemonServices'}");
        page.step("{click:'去设置'}");
        page.step("{activity:'pause'}");
        page.step("{activity:'resume'}");
        page.step("{grant:false}");
        // Denying the permission gives exactly one toast and no service start.
        assertEquals(Collections.singletonList("toast 定位权限未开启,将不支持提醒服务"), page.lines("toast"));
        page.step("{call:'services.startDaemonServices'}");
        page.step("{click:'取消'}");
        page.step("{activity:'pause'}");
        page.step("{activity:'resume'}");
        // Only the settings intent from the first attempt was recorded; cancelling the dialog on
        // the second attempt starts neither settings nor the service.
        assertEquals(1, page.lines("started").size());
        assertEquals(null, service());
    }

    @Test
    public void runningServiceReportsFixesAndAddressesUntilStopped() throws Exception {
        notifications(true);
        // The two arguments become the GPS request's interval in milliseconds and minimum distance
        // in meters, as the assertions on the first request show (5000 and 10).
        page.step("{call:'services.setLocationDelayConfig',args:[5000,10]}");
        page.step("{call:'services.startDaemonServices'}");
        LocationManager manager = (LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE);
        LocationRequest request = shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        assertEquals(5000, request.getIntervalMillis());
        assertEquals(10f, request.getMinUpdateDistanceMeters(), 0);
        page.step("{location:{lat:30.5,lon:114.3,speed:2.5,address:'湖北省武汉市洪山区珞喻路1号',feature:'珞喻路1号'}}");
        // Six seconds of main-looper time is longer than the 5000 ms interval, so the next fix is
        // not held back by it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // This fix has no address, which is why three local events give only two address events.
        fix(30.52, 114.32, 2f);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        page.step("{location:{lat:30.55,lon:114.31,speed:2,address:'湖北省武汉市武昌区中北路1号',feature:'中北路1号'}}");
        // substring(18) drops "globalEvent local "; the payload carries lon as x, lat as y and the
        // speed, compared as parsed JSON so key order does not matter.
        assertEquals(JSON.parse("{speed:2.5,x:114.3,y:30.5}"), JSON.parse(page.lines("globalEvent local ").get(0).substring(18)));
        assertEquals(3, page.lines("globalEvent local ").size());
        List<String> addresses = page.lines("globalEvent localAddr");
        assertEquals(2, addresses.size());
        // substring(22) drops "globalEvent localAddr " including its trailing space.
        assertEquals(JSON.parse("{address:'湖北省武汉市洪山区珞喻路1号',feature:'珞喻路1号'}"), JSON.parse(addresses.get(0).substring(22)));
        assertEquals(JSON.parse("{address:'湖北省武汉市武昌区中北路1号',feature:'中北路1号'}"), JSON.parse(addresses.get(1).substring(22)));
        page.step("{call:'services.stopServices'}");
        assertTrue(shadowOf(service()).isForegroundStopped());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        fix(30.6, 114.4, 1f);
        // After stopServices the foreground state is stopped and a later fix adds no local event,
        // so the count stays at 3.
        assertEquals(3, page.lines("globalEvent local ").size());
    }

    /**
     * Maps exactly seven flags by position, four smReminds then three areaReminds; fewer than
     * seven throws ArrayIndexOutOfBoundsException. The checked exception from page.step is
     * rethrown unchecked so callers need not declare it.
     */
    private void config(boolean... flags) {
        String json = "{smReminds:{remind1:%s,remind2:%s,remind3:%s,remind4:%s},areaReminds:{remind1:%s,remind2:%s,remind3:%s}}";
        Object[] values = new Object[7];
        for (int i = 0; i < 7; i++) values[i] = flags[i];
        try {
            page.step("{call:'services.setConfig',args:[" + String.format(json, values) + "]}");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void remindersSpeakTheObstaclesAhead() throws Exception {
        notifications(true);
        // Row 99 lies at lon 114.3, west of the fixes sent at 114.3001, so eight rows exist while
        // the spoken count is seven.
        StringBuilder rows = new StringBuilder("{FFid:99,name:'后方',type:0,geometry:'POINT(114.3 30.5)'}");
        for (int t = 0; t < 7; t++) {
            // Row t sits (t+1)*50 m east of lon 114.3, using 111195 m per degree: P0 at 50 m up to
            // P6 at 350 m. Its type t runs 0 to 6, one per config flag.
            rows.append(String.format(",{FFid:%d,name:'P%d',type:%d,geometry:'POINT(%.7f 30.5)'}", t, t, t, 114.3 + (t + 1) * 50 / 111195.0));
        }
        page.step("{call:'gdal.insert',args:[{path:'/geodata/remind.shp',name:'remind',fields:{FFid:0,name:{type:4,length:30},type:0},data:[" + rows + "]}]}");
        page.step("{call:'services.setLocationDelayConfig',args:[0,0]}");
        page.step("{call:'services.startDaemonServices'}");
        page.step("{call:'services.enableRemind',args:[true]}");
        config(true, true, true, true, true, true, true);
        // The fix is 0.0001 degree, about 11 m, east of 114.3, so the nearest obstacle P0 is 50 −
        // 11 ≈ 39 m away, as the spoken summary says.
        fix(30.5, 114.3001, 10);
        assertEquals(Collections.singletonList("spoken 前方5分钟航程内约有7个障碍物,最近障碍物距离约为39米"), page.lines("spoken"));
        config(false, false, false, false, false, false, false);
        fix(30.5, 114.3001, 10);
        // Neither a fix with every flag off nor a fix with reminders disabled adds a spoken line,
        // so the count stays at 1.
        page.step("{call:'services.enableRemind',args:[false]}");
        config(true, true, true, true, true, true, true);
        fix(30.5, 114.3001, 10);
        assertEquals(1, page.lines("spoken").size());
        page.step("{call:'services.enableRemind',args:[true]}");
        // With a single flag on, the next fix speaks one obstacle by name rather than the summary.
        config(false, true, false, false, false, false, false);
        fix(30.5, 114.3001, 10);
        String single = page.lines("spoken").get(1);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("spoken 前方(\\d+)米处,有P(\\d)障碍物").matcher(single);
        assertTrue(single, m.matches());
        // The spoken distance follows the row spacing: for P1 it is (1+1)*50 − 11 = 89 m.
        assertEquals((Integer.parseInt(m.group(2)) + 1) * 50 - 11, Integer.parseInt(m.group(1)));
        assertEquals(2, page.lines("spoken").size());
    }
}
