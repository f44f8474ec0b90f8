/*
 * Background service that listens for location updates and compass heading, then reports them to a
 * uni-app page instance. Each location fix is sent as a global "local" event, and each resolved
 * address as a "localAddr" event. While enableRemind is true, it also looks up obstacles ahead
 * from position, speed and heading, and reads them aloud through TTS. The page instance and TTS
 * are set up on the first start command that carries an instance id. The static close method stops
 * location updates, leaves the foreground state and stops the service without holding a strong
 * reference to it.
 */
package com.hj.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hj.arcgisComponent.TTSModule;
import com.hj.services.utils.LocationUtils;
import com.hj.services.utils.RemindUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DaemonService extends Service implements SensorEventListener {
    String ID = "com.hj.mainapp.service";
    String NAME = "定位提醒服务";
    /**
     * Set in onCreate and never reset in this class.
     */
    public static boolean isStarted = false;
    //用于对Service的状态进行监控
    private static WeakReference<DaemonService> serviceWeakReference;
    /**
     * Static, so the page instance found on the first start command is kept across starts and
     * service instances.
     */
    private static WXSDKInstance instance;
    private String intenceId;
    /**
     * Latest heading from the orientation sensor, passed to the obstacle lookup.
     */
    private float degree = 0;
    private TTSModule tts;
    //默认关闭提示
    public static boolean enableRemind = false;
    SensorManager sm;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Setup runs only while no instance is held yet and the intent has an id. Later start
        // commands leave the instance and TTS as they are.
        if (instance == null && intent != null && intent.getStringExtra("intenceid") != null) {
            intenceId = intent.getStringExtra("intenceid");
            Log.i("Service", "onStartCommand: " + intenceId);
            instance = WXSDKManager.getInstance().getSDKInstance(intenceId);
            // The lookup can return null. In that case instance stays null, so the next start
            // command tries again and builds a new TTS module.
            if (instance == null)
                Log.i("Service", "onStartCommand1: " + intenceId);
            tts = new TTSModule();
            tts.initForService(getBaseContext());
            tts.setPitch(1F);
            tts.setSpeechRate(1F);
        }
        startForeground(1, new Notification.Builder(this, ID).setSmallIcon(android.R.drawable.ic_menu_mylocation).setContentTitle(NAME).build());
        startLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DaemonService", "成功启动");
        isStarted = true;
        serviceWeakReference = new WeakReference<DaemonService>(this);
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(ID, NAME, NotificationManager.IMPORTANCE_LOW));
        startSensor();
    }

    private void startSensor() {
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Fastest delivery keeps degree current. Events arrive in onSensorChanged.
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Called with latitude as y and longitude as x, and searches within 300 using the current
     * heading.
     */
    private void remind(double y, double x, float speed) {
        JSONArray arrayHit = RemindUtils.getObstacle(x, y, speed, 300, degree);
        Log.i("定位经纬度", arrayHit.size() + "");
        Log.i("定位经纬度1", arrayHit.toJSONString());
        // With fewer than 3 hits, each obstacle is spoken on its own, and an empty result speaks
        // nothing. With 3 or more, one summary gives the count and the nearest distance.
        if (arrayHit.size() < 3) {
            for (int i = 0, n = arrayHit.size(); i < n; i++) {
                JSONObject values = arrayHit.getJSONObject(i);
                JSONObject geo = values.getJSONObject("geo");
                JSONArray point = geo.getJSONArray("coordinates");
                long lenght = RemindUtils.getLenght(x, y, point.getDoubleValue(0), point.getDoubleValue(1));
                Log.i("定位经纬度", "remind: 前方" + lenght + "米处,有" + values.getString("name") + "障碍物");
                tts.speak("前方" + lenght + "米处,有" + values.getString("name") + "障碍物");
            }
        } else {
            // The first element sets min, and the rest lower it. For distances 120, 80 and 200,
            // min goes 120, then 80, then stays 80.
            long min = 0;
            for (int i = 0, n = arrayHit.size(); i < n; i++) {
                JSONObject values = arrayHit.getJSONObject(i);
                JSONObject geo = values.getJSONObject("geo");
                JSONArray point = geo.getJSONArray("coordinates");
                long lenght = RemindUtils.getLenght(x, y, point.getDoubleValue(0), point.getDoubleValue(1));
                if (i == 0) {
                    min = lenght;
                }
                if (min > lenght) {
                    min = lenght;
                }
                Log.i("定位经纬度", "remind: 前方" + lenght + "米处,有" + values.getString("name") + "障碍物");
            }
            Log.i("定位经纬度", "remind: 前方5分钟航程内约有" + arrayHit.size() + "个障碍物,最近障碍物距离约为" + min + "米");
            tts.speak("前方5分钟航程内约有" + arrayHit.size() + "个障碍物,最近障碍物距离约为" + min + "米");
        }

    }

    //用于启动定位
    private void startLocation() {
        LocationUtils utils = LocationUtils.getInstance(DaemonService.this);
        // Replaces any earlier callback on the shared LocationUtils instance. Events go to the
        // page only once an instance is held.
        utils.setAddressCallback(new LocationUtils.AddressCallback() {
            @Override
            public void onGetAddress(Address address) {
                String countryName = address.getCountryName();
                String adminArea = address.getAdminArea();
                String locality = address.getLocality();
                String subLocality = address.getSubLocality();
                String featureName = address.getFeatureName();
                Log.e("定位地址", countryName + " " + adminArea + " " + locality + " " + subLocality + " " + featureName);
                if (instance != null) {
                    Map<String, Object> params = new HashMap();
                    params.put("address", address.getAddressLine(0));
                    params.put("feature", featureName);
                    instance.fireGlobalEventCallback("localAddr", params);
                }
            }

            @Override
            public void onGetLocation(double lat, double lon, float speed) {
                Log.e("定位经纬度", lat + " " + lon + "," + speed);
                if (enableRemind)
                    remind(lat, lon, speed);
                if (instance != null) {
                    Map<String, Object> params = new HashMap();
                    // Longitude is sent as x and latitude as y, the same pairing remind uses.
                    params.put("x", lon);
                    params.put("y", lat);
                    params.put("speed", speed);
                    instance.fireGlobalEventCallback("local", params);
                }
            }
        });

    }

    //用于结束定位
    @Override
    public boolean stopService(Intent name) {
        // Detaches the address callback before the normal stop.
        LocationUtils.getInstance(DaemonService.this).cleareAddressCallback();
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        Log.d("DaemonService", "服务进程被注销");

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For the orientation sensor, values[0] is the azimuth in degrees.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            degree = event.values[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    //结束服务
    public static void close() {
        // A collected or never-created service makes this do nothing. Otherwise location updates
        // are removed, the notification is dropped along with the foreground state, and the
        // service stops itself.
        if (serviceWeakReference != null && serviceWeakReference.get() != null) {
            LocationUtils.getInstance(serviceWeakReference.get()).removeLocationUpdatesListener();
            serviceWeakReference.get().stopForeground(true);
            serviceWeakReference.get().stopSelf();
        }
    }
}
