/*
 * The host's start under Robolectric: starts the app (its Application, then the launcher
 * activity from the manifest) and runs a page's steps against the page instance, as the uni-app
 * engine would. Robolectric plays the device: it shows toasts, speaks, starts activities and
 * services, delivers GPS fixes and answers permission requests. Its text-to-speech engine has the
 * Chinese voice, as the phones the app is made for have. Every line the page would see is
 * kept in lines (and printed when echo is on): return, callback, event, globalEvent, moduleEvent,
 * started, toast, spoken and error lines.
 *
 * Steps (a JSON array of objects):
 *   {"create":"ArcMap","ref":"map","props":{...},"style":{...}}   props are set in their order
 *   {"call":"module.method" | "ref.method","args":[...]}      non-callback arguments only
 *   {"wait":500}                                               ms, while the main looper runs
 *   {"activity":"pause" | "resume" | "stop" | "destroy"}
 *   {"tap":"ref","x":100,"y":200}                              a single tap on a component
 *   {"click":"确定"}                                            the shown view with that text
 *   {"location":{"lat":30.5,"lon":114.3,"speed":5}}            a GPS fix
 *   {"location":{...,"address":"湖北省武汉市武昌区中北路1号","feature":"中北路1号"}}
 *                  a fix with the address (first line, feature name) the device's geocoder gives for it
 *   {"grant":true | false}                                     answers the pending permission request
 */
package io.dcloud.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.UniSDKInstance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Drives the app's launcher activity under Robolectric from JSON steps. All engine output, and
 * every toast, spoken text, started activity or service and error, goes through emit into lines.
 * Each step ends with settle, which runs the main looper and then collects what the device showed
 * since the last look. Unlike a real device, time advances only when waitFor, tap or settle runs
 * the main looper. A Robolectric sandbox does all of the device's work: permission prompts,
 * results and text-to-speech are answered by this class rather than by a user or engine.
 */
public class Page {
    public final List<String> lines = new ArrayList<>();
    public boolean echo = false;
    public final ActivityController<? extends PandoraEntryActivity> controller;
    public final PandoraEntryActivity activity;
    public final UniSDKInstance instance;
    private final Application app;
    private final Map<TextToSpeech, Integer> speakers = new LinkedHashMap<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int toastsSeen = 0;
    private final Set<Intent> startedSeen = Collections.newSetFromMap(new IdentityHashMap<>());
    private Integer pendingResult;
    private boolean stopped = false;
    private ShadowActivity.PermissionsRequest answered;

    private Page(ActivityController<? extends PandoraEntryActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        instance = activity.getUniSDKInstance();
        instance.setOutput(this::emit);
        app = activity.getApplication();
    }

    /** Starts the launcher activity named in the manifest and gives its page. */
    @SuppressWarnings("unchecked")
    public static Page start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends PandoraEntryActivity> launcher = (Class<? extends PandoraEntryActivity>) Class.forName(launch.getComponent().getClassName());
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        Page page = new Page(Robolectric.buildActivity(launcher, launch).setup());
        page.settle();
        return page;
    }

    public synchronized void emit(String line) {
        if (Looper.myLooper() == Looper.getMainLooper() && !line.startsWith("toast ")) {
            toasts();
        }
        lines.add(line);
        if (echo) {
            System.out.println(line);
        }
    }

    /** The lines so far that start with the prefix. */
    public synchronized List<String> lines(String prefix) {
        List<String> found = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith(prefix)) found.add(line);
        }
        return found;
    }

    public void run(JSONArray steps) throws Exception {
        for (int i = 0; i < steps.size(); i++) {
            step(steps.getJSONObject(i));
        }
    }

    public void step(String json) throws Exception {
        step(JSON.parseObject(json, Feature.OrderedField));
    }

    public void step(JSONObject step) throws Exception {
        if (step.containsKey("create")) {
            String name = "create." + step.getString("ref");
            try {
                instance.createComponent(step.getString("create"), step.getString("ref"), step.getJSONObject("style"), step.getJSONObject("props"));
            } catch (Exception e) {
                emit("error " + name + " " + e);
            }
        } else if (step.containsKey("call")) {
            String call = step.getString("call");
            int dot = call.indexOf('.');
            JSONArray args = step.getJSONArray("args");
            try {
                instance.call(call.substring(0, dot), call.substring(dot + 1), args == null ? new JSONArray() : args);
            } catch (Exception e) {
                emit("error " + call + " " + e);
            }
        } else if (step.containsKey("wait")) {
            waitFor(step.getLongValue("wait"));
        } else if (step.containsKey("activity")) {
            activity(step.getString("activity"));
        } else if (step.containsKey("tap")) {
            tap(instance.getComponent(step.getString("tap")).getHostView(), step.getFloatValue("x"), step.getFloatValue("y"));
        } else if (step.containsKey("click")) {
            click(step.getString("click"));
        } else if (step.containsKey("location")) {
            JSONObject fix = step.getJSONObject("location");
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(fix.getDoubleValue("lat"));
            location.setLongitude(fix.getDoubleValue("lon"));
            location.setSpeed(fix.getFloatValue("speed"));
            // Every fix has a fixed accuracy of 5 metres and the current clock time, whatever a
            // real receiver would report.
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Address address = null;
            if (fix.containsKey("address")) {
                address = new Address(Locale.CHINA);
                address.setAddressLine(0, fix.getString("address"));
                address.setFeatureName(fix.getString("feature"));
            }
            DeviceGeocoder.at(location.getLatitude(), location.getLongitude(), address);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        } else if (step.containsKey("grant")) {
            grant(step.getBooleanValue("grant"));
        } else {
            emit("error step " + step);
        }
        settle();
    }

    /** Lets time pass: the main looper runs its due work while background work goes on. */
    public void waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            settle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (System.currentTimeMillis() < end);
        settle();
    }

    private void activity(String what) {
        switch (what) {
            case "pause":
                controller.pause();
                break;
            case "resume":
                if (stopped) {
                    controller.restart();
                    stopped = false;
                }
                // Coming back to the page: an activity started for a result answers first.
                if (pendingResult != null) {
                    // The started activity always answers RESULT_CANCELED with no data. A real
                    // settings screen or picker could return its own result code and intent.
                    shadowOf(activity).callOnActivityResult(pendingResult, Activity.RESULT_CANCELED, null);
                    pendingResult = null;
                }
                controller.resume();
                break;
            case "stop":
                controller.stop();
                stopped = true;
                break;
            case "destroy":
                controller.destroy();
                break;
            default:
                emit("error activity " + what);
        }
    }

    private void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void click(String text) {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            View view = find(root, text);
            if (view != null) {
                // performClick runs the view's click listener directly, without the touch handling
                // a real finger goes through, so it clicks a disabled view too.
                view.performClick();
                return;
            }
        }
        emit("error click " + text + " not shown");
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void grant(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            emit("error grant no permission request");
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        // One answer covers every permission in the request. A real prompt lets the user allow
        // some and deny others.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        answered = request;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper's due work and reports what the device showed, spoke and started. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && !speakers.containsKey(tts)) {
            speakers.put(tts, 0);
            // A new engine is told it initialised successfully as soon as settle sees it, on the
            // main thread. A real engine reports later and may report failure.
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        toasts();
        for (Map.Entry<TextToSpeech, Integer> speaker : speakers.entrySet()) {
            List<String> spoken = shadowOf(speaker.getKey()).getSpokenTextList();
            for (int i = speaker.getValue(); i < spoken.size(); i++) {
                emit("spoken " + spoken.get(i));
            }
            speaker.setValue(spoken.size());
        }
        ShadowActivity.IntentForResult forResult;
        while ((forResult = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            pendingResult = forResult.requestCode;
            started(forResult.intent);
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started(intent);
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            emit("started " + intent.toUri(0));
            startService(intent);
        }
    }

    /** Reports a started activity once; the device's own permission prompt is answered by grant. */
    private void started(Intent intent) {
        if (startedSeen.add(intent) && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            emit("started " + intent.toUri(0));
        }
    }

    /** Reports the toasts shown since the last look, in order. */
    private void toasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        while (toastsSeen < toasts.size()) {
            Toast toast = toasts.get(toastsSeen++);
            emit("toast " + (toast.getView() == null ? ReflectionHelpers.getField(shadowOf(toast), "text") : text(toast.getView())));
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> clazz = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> service = services.get(clazz);
            if (service == null) {
                service = Robolectric.buildService(clazz, intent).create();
                services.put(clazz, service);
            }
            service.withIntent(intent).startCommand(0, services.size());
        } catch (Exception e) {
            emit("error service " + e);
        }
    }

    public Service service(Class<?> clazz) {
        ServiceController<? extends Service> service = services.get(clazz);
        return service == null ? null : service.get();
    }

    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
