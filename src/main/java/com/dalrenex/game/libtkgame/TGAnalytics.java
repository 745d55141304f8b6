/*
 * Wraps one shared ThinkingAnalyticsSDK instance behind calls that take plain strings. The static
 * init stores the activity and the SDK instance, turns on automatic tracking of APP_START and
 * APP_END, and sets the network type to NETWORKTYPE_ALL. Every other method is an instance method
 * that reads those static fields, so all TGAnalytics objects behave alike. Calls made before init
 * do nothing, or return null or "{}". Property arguments arrive as JSON text and are parsed into a
 * JSONObject; a parse failure only prints the stack trace and drops the call.
 */
package com.dalrenex.game.libtkgame;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.dranonix.analyselibrary.ThinkingAnalyticsSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TGAnalytics {
    /**
     * Set only by init; getDeviceId reads it to reach the content resolver.
     */
    public static Activity mContext;

    public static ThinkingAnalyticsSDK instance = null;

    /**
     * Each call replaces both static fields with the result of sharedInstance for the new
     * arguments, and the auto-track and network settings are applied again to that result.
     */
    public static void init(Activity context,String appId,String serverUrl){
        Log.i("Unity", "init:"+appId + " url:"+serverUrl);
        mContext = context;
        instance = ThinkingAnalyticsSDK.sharedInstance(context, appId, serverUrl);
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        instance.enableAutoTrack(eventTypeList);
        instance.setNetworkType(ThinkingAnalyticsSDK.ThinkingdataNetworkType.NETWORKTYPE_ALL);
    }

    public void clearSuperProperties() {
        if (instance == null) {
            return;
        }
        instance.clearSuperProperties();
    }

    public String getDeviceId(){
        if (mContext == null) {
            return null;
        }
        // Reads the platform's ANDROID_ID setting on every call; the value is not cached in a
        // field.
        String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Log.i("Unity", "deviceId："+androidId);
        return androidId;
    }

    public String getDistinctId() {
        if (instance == null) {
            return null;
        }
        String distinctId = instance.getDistinctId();
        Log.i("Unity", "distinctId："+distinctId);
        return distinctId;
    }

    /**
     * Before init this returns the text of an empty JSON object, so a caller can always parse the
     * result as JSON.
     */
    public String getSuperProperties() {
        if (instance == null) {
            return "{}";
        }
        return instance.getSuperProperties().toString();
    }

    /**
     * A null id is ignored and never forwarded, like the null checks in the other forwarding
     * methods.
     */
    public void identify(String distinctId) {
        if (instance != null && distinctId != null) {
            instance.identify(distinctId);
        }
    }

    public void logout() {
        if (instance == null) {
            return;
        }
        instance.logout();
    }

    public void setSuperProperties(String properties) {
        if (instance != null && properties != null) {
            try {
                JSONObject superObject = new JSONObject(properties);
                instance.setSuperProperties(superObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void timeEvent(String eventName) {
        if (instance != null && eventName != null) {
            instance.timeEvent(eventName);
        }
    }

    public void track(String eventName) {
        if (instance != null && eventName != null) {
            instance.track(eventName);
        }
    }

    /**
     * The raw arguments are logged before the checks, so a call is logged even when it is then
     * dropped for a null argument or bad JSON. For example, properties {"level":3} becomes a
     * JSONObject with level 3 and is tracked, while level=3 throws JSONException and nothing is
     * tracked.
     */
    public void track(String eventName, String properties) {
        Log.i("Unity", "track:"+eventName + " properties:"+properties);
        if (instance != null && eventName != null && properties != null) {
            try {
                JSONObject object = new JSONObject(properties);
                instance.track(eventName, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void unsetSuperProperty(String key) {
        if (instance != null && key != null) {
            instance.unsetSuperProperty(key);
        }
    }

    public void user_add(String properties) {
        if (instance != null && properties != null) {
            try {
                JSONObject object = new JSONObject(properties);
                instance.user_add(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the JSON overload, this one forwards name without a null check.
     */
    public void user_add(String name, double value) {
        if (instance == null) {
            return;
        }
        instance.user_add(name, value);
    }

    public void user_delete() {
        if (instance == null) {
            return;
        }
        instance.user_delete();
    }

    public void user_set(String properties) {
        if (instance != null && properties != null) {
            try {
                JSONObject object = new JSONObject(properties);
                instance.user_set(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void user_setOnce(String properties) {
        if (instance != null && properties != null) {
            try {
                JSONObject object = new JSONObject(properties);
                instance.user_setOnce(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
