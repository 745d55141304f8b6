/*
 * Collects analytics records and uploads them in batches from a single background thread. track
 * and the user_ operations all end in record, which wraps the properties with #type, #time,
 * #distinct_id and an optional #event_name, adds the result to the EventStore and queues upload.
 * upload sends every waiting row in one request and deletes them only after a 200 answer. Super
 * properties, the identified id and the event timers are guarded by the instance monitor,
 * anyNetwork is read on the upload thread, and enableAutoTrack counts started activities to emit
 * app_start and app_end.
 */
package com.dranonix.analyselibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records events and user operations, keeps them through TDContentProvider and uploads them to
 * serverUrl + "/sync" on one background thread.
 */
public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType {
        APP_START, APP_END
    }

    public enum ThinkingdataNetworkType {
        NETWORKTYPE_ALL
    }

    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final Context context;
    private final String appId;
    private final String serverUrl;
    private final EventStore store;
    private final ExecutorService uploader = Executors.newSingleThreadExecutor();
    private final String randomId;
    private final Map<String, Long> eventTimers = new HashMap<>();
    private JSONObject superProperties = new JSONObject();
    private String identifiedId;
    private volatile boolean anyNetwork;
    // The game makes the SDK from its running activity, which is then in front.
    private int startedActivities;

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        // Keyed by appId only: a later call with the same appId gets the first instance, and its
        // context and serverUrl are ignored.
        ThinkingAnalyticsSDK instance = instances.get(appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(context, appId, serverUrl);
            instances.put(appId, instance);
        }
        return instance;
    }

    private ThinkingAnalyticsSDK(Context context, String appId, String serverUrl) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.serverUrl = serverUrl;
        store = new EventStore(this.context);
        startedActivities = context instanceof Activity ? 1 : 0;
        SharedPreferences preferences = this.context.getSharedPreferences("analyselibrary", Context.MODE_PRIVATE);
        // random_id is made once and kept in the app's preferences, so it survives restarts and is
        // shared by every appId in the app.
        String id = preferences.getString("random_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("random_id", id).apply();
        }
        randomId = id;
    }

    public void enableAutoTrack(final List<AutoTrackEventType> eventTypeList) {
        // The activity the SDK was made from started before these callbacks were registered, so
        // its app_start is emitted here instead.
        if (startedActivities > 0 && eventTypeList.contains(AutoTrackEventType.APP_START)) {
            track("app_start");
        }
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // app_start fires only when the count goes from 0 to 1, and app_end only from 1 to
                // 0. Moving between activities starts the new one (1 to 2) before stopping the old
                // one (2 to 1), so it emits nothing.
                if (startedActivities++ == 0 && eventTypeList.contains(AutoTrackEventType.APP_START)) {
                    track("app_start");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedActivities == 0 && eventTypeList.contains(AutoTrackEventType.APP_END)) {
                    track("app_end");
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Until NETWORKTYPE_ALL is set, uploads go over Wi-Fi only; records that waited for it go now.
     */
    public void setNetworkType(ThinkingdataNetworkType type) {
        anyNetwork = type == ThinkingdataNetworkType.NETWORKTYPE_ALL;
        // Queued so that records held back by the Wi-Fi rule are sent on the uploader thread under
        // the new setting.
        uploader.execute(this::upload);
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        try {
            // Merges rather than replaces: existing keys stay unless the argument repeats them,
            // and then its value wins.
            copy(properties, superProperties);
        } catch (JSONException e) {
            Log.e(TAG, "setSuperProperties", e);
        }
    }

    public synchronized void unsetSuperProperty(String key) {
        superProperties.remove(key);
    }

    public synchronized void clearSuperProperties() {
        superProperties = new JSONObject();
    }

    public synchronized JSONObject getSuperProperties() {
        // Returns the live object, not a copy: later set and unset calls show through it until
        // clearSuperProperties swaps in a new one.
        return superProperties;
    }

    public synchronized void identify(String distinctId) {
        identifiedId = distinctId;
    }

    public synchronized void logout() {
        identifiedId = null;
    }

    public synchronized String getDistinctId() {
        return identifiedId != null ? identifiedId : randomId;
    }

    public synchronized void timeEvent(String eventName) {
        eventTimers.put(eventName, SystemClock.elapsedRealtime());
    }

    public void track(String eventName) {
        track(eventName, new JSONObject());
    }

    public synchronized void track(String eventName, JSONObject properties) {
        try {
            // Super properties go in first and event properties second, so an event key overrides
            // a super property of the same name, e.g. level 4 over level 3.
            JSONObject all = copy(superProperties, new JSONObject());
            copy(properties, all);
            // remove rather than get, so only the next track of this name carries #duration; 2500
            // ms elapsed gives 2.5 seconds.
            Long start = eventTimers.remove(eventName);
            if (start != null) {
                all.put("#duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
            }
            record("track", eventName, all);
        } catch (JSONException e) {
            Log.e(TAG, "track " + eventName, e);
        }
    }

    public void user_set(JSONObject properties) {
        // User operations carry only their own properties: no super properties, no #duration and,
        // with a null name, no #event_name.
        record("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        record("user_setOnce", null, properties);
    }

    public void user_add(JSONObject properties) {
        record("user_add", null, properties);
    }

    public void user_add(String propertyName, double propertyValue) {
        try {
            // JSONObject.put throws for a NaN or infinite value; that is only logged, and nothing
            // is recorded.
            user_add(new JSONObject().put(propertyName, propertyValue));
        } catch (JSONException e) {
            Log.e(TAG, "user_add " + propertyName, e);
        }
    }

    public void user_delete() {
        record("user_del", null, new JSONObject());
    }

    /**
     * Shallow: nested objects and arrays are shared by reference, and keys of from overwrite keys
     * already in to.
     */
    private static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
        return to;
    }

    private synchronized void record(String type, String eventName, JSONObject properties) {
        try {
            // #time has millisecond precision in the default time zone; putOpt leaves #event_name
            // out when eventName is null.
            JSONObject record = new JSONObject()
                    .put("#type", type)
                    .put("#time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
                    .put("#distinct_id", getDistinctId())
                    .putOpt("#event_name", eventName)
                    .put("properties", properties);
            store.add(record);
            // One task is queued per record; when several queue up, the first sends every row and
            // the rest find the store empty and return.
            uploader.execute(this::upload);
        } catch (JSONException e) {
            Log.e(TAG, "record " + type, e);
        }
    }

    /**
     * Sends every waiting record and deletes them once the server answers 200; otherwise they
     * wait for the next upload.
     */
    private void upload() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // && binds tighter than ||, so upload stops when there is no network, when the network is
        // disconnected, or when it is not Wi-Fi while anyNetwork is false.
        if (network == null || !network.isConnected() || !anyNetwork && network.getType() != ConnectivityManager.TYPE_WIFI) {
            return;
        }
        try {
            JSONArray records = new JSONArray();
            // lastId is fixed before the request, so rows added while it runs get larger
            // AUTOINCREMENT ids and survive the delete.
            long lastId = store.read(records);
            if (records.length() == 0) {
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/sync").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject().put("#app_id", appId).put("data", records).toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any other status, or an exception, leaves every row in place until another upload
            // task runs, queued by a new record or by setNetworkType.
            if (connection.getResponseCode() == 200) {
                store.deleteUpTo(lastId);
            }
            connection.disconnect();
        } catch (Exception e) {
            Log.w(TAG, "upload failed, the records wait for the next one", e);
        }
    }
}
