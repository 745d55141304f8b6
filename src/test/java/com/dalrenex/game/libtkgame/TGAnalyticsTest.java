/*
 * Robolectric tests that drive the SDK through TGAnalytics from the same package and check what
 * reaches a local Receiver or still waits in the events table. Each test starts an activity and a
 * fresh receiver, calls init with its own appId, makes calls, then collects records with received,
 * which fails unless exactly the expected number arrive. names reduces records to event names, or
 * to their type for user operations, so whole sequences compare as one string.
 */
package com.dalrenex.game.libtkgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import collector.Receiver;
import com.dranonix.analyselibrary.ThinkingAnalyticsSDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TGAnalyticsTest {
    /**
     * Must match the URI EventStore builds from the application's package name, so the tests can
     * read waiting rows directly.
     */
    private static final Uri EVENTS = Uri.parse("content://com.dalrenex.game.libtkgame.TDContentProvider/events");

    @Rule
    public final TestName test = new TestName();
    private final TGAnalytics unity = new TGAnalytics();
    private ActivityController<Activity> game;
    private Receiver receiver;

    @Before
    public void startGame() throws Exception {
        // setup drives the activity to resumed, so an SDK made from it counts one started activity
        // and init emits app_start; that is why most received lists start with it.
        game = Robolectric.buildActivity(Activity.class).setup();
        receiver = new Receiver(0);
    }

    @After
    public void stopReceiver() {
        receiver.stop();
    }

    /** Each test its own appId, since SDK instances outlive a test. */
    private void init() {
        TGAnalytics.init(game.get(), test.getMethodName(), receiver.url());
    }

    private List<JSONObject> received(int count) throws Exception {
        List<JSONObject> records = receiver.take(count, 20000);
        assertEquals(count, records.size());
        return records;
    }

    private static String names(List<JSONObject> records) {
        List<String> names = new ArrayList<>();
        for (JSONObject record : records) {
            // User operations have no #event_name, so their #type, such as user_set or user_del,
            // stands in.
            names.add(record.optString("#event_name", record.optString("#type")));
        }
        return String.join(",", names);
    }

    private List<String> waiting() throws Exception {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = game.get().getContentResolver().query(EVENTS, new String[]{"data"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                names.add(new JSONObject(cursor.getString(0)).getString("#event_name"));
            }
        }
        return names;
    }

    private void network(Integer type) {
        // null makes getActiveNetworkInfo return null, which upload treats as offline; otherwise a
        // connected network of the given type is set.
        shadowOf((ConnectivityManager) game.get().getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void initMakesOneInstancePerAppIdAndTracksAppStart() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        init();
        // The same appId returns the existing instance even with a different serverUrl; a new
        // appId makes a new one.
        assertSame(TGAnalytics.instance, ThinkingAnalyticsSDK.sharedInstance(game.get(), test.getMethodName(), "other"));
        assertNotSame(TGAnalytics.instance, ThinkingAnalyticsSDK.sharedInstance(game.get(), "other app", "other"));
        assertEquals("app_start", names(received(1)));
    }

    @Test
    public void trackRecordsEventsAndSkipsBadJson() throws Exception {
        init();
        unity.track("level_up");
        // Invalid JSON is dropped, so the records hold only app_start, level_up and buy, with buy
        // at index 2.
        unity.track("bad", "{oops");
        unity.track("buy", "{\"coins\":5}");
        List<JSONObject> records = received(3);
        assertEquals("app_start,level_up,buy", names(records));
        JSONObject buy = records.get(2);
        assertEquals("track", buy.getString("#type"));
        assertEquals(5, buy.getJSONObject("properties").getInt("coins"));
        assertEquals(unity.getDistinctId(), buy.getString("#distinct_id"));
        assertTrue(buy.getString("#time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
    }

    @Test
    public void timedEventCarriesDurationOnce() throws Exception {
        init();
        unity.timeEvent("boss");
        // Advances elapsedRealtime by 2500 ms, which track turns into #duration 2.5.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        unity.track("boss");
        // The first track removed the timer, so this one has no #duration.
        unity.track("boss");
        List<JSONObject> records = received(3);
        assertEquals(2.5, records.get(1).getJSONObject("properties").getDouble("#duration"), 0.001);
        assertFalse(records.get(2).getJSONObject("properties").has("#duration"));
    }

    @Test
    public void superPropertiesJoinLaterTrackEventsUntilUnsetOrCleared() throws Exception {
        init();
        unity.setSuperProperties("{\"level\":3,\"vip\":true}");
        unity.track("a");
        unity.user_set("{\"name\":\"Ann\"}");
        unity.unsetSuperProperty("vip");
        // Only vip was unset; level stays for b, where the event's own level 4 overrides it.
        assertEquals("{\"level\":3}", unity.getSuperProperties());
        unity.track("b", "{\"level\":4}");
        unity.clearSuperProperties();
        unity.track("c");
        List<JSONObject> records = received(5);
        // Index 0 is app_start; a carries both super properties, user_set carries none, b its own
        // level, and c nothing after the clear.
        assertEquals("{\"level\":3,\"vip\":true}", records.get(1).getString("properties"));
        assertEquals("{\"name\":\"Ann\"}", records.get(2).getString("properties"));
        assertEquals("{\"level\":4}", records.get(3).getString("properties"));
        assertEquals("{}", records.get(4).getString("properties"));
        assertEquals("{}", unity.getSuperProperties());
    }

    @Test
    public void identifyAndLogoutSwitchTheDistinctId() throws Exception {
        ContentResolver resolver = game.get().getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "android-7");
        assertEquals("android-7", unity.getDeviceId());
        init();
        String ownId = unity.getDistinctId();
        unity.identify("player-7");
        assertEquals("player-7", unity.getDistinctId());
        unity.track("a");
        unity.logout();
        unity.track("b");
        List<JSONObject> records = received(3);
        assertEquals("player-7", records.get(1).getString("#distinct_id"));
        assertEquals(ownId, records.get(2).getString("#distinct_id"));
        // A second appId reports the same own id, since random_id is stored once per app.
        assertEquals(ownId, ThinkingAnalyticsSDK.sharedInstance(game.get(), test.getMethodName() + 2, "other").getDistinctId());
    }

    @Test
    public void userOperationsAreRecorded() throws Exception {
        init();
        unity.user_set("{\"name\":\"Ann\"}");
        unity.user_setOnce("{\"first\":1}");
        unity.user_add("{\"gems\":2}");
        unity.user_add("coins", 5);
        unity.user_delete();
        List<JSONObject> records = received(6);
        assertEquals("app_start,user_set,user_setOnce,user_add,user_add,user_del", names(records));
        assertEquals(5, records.get(4).getJSONObject("properties").getDouble("coins"), 0);
        // The key is absent, not empty, because record uses putOpt with a null name.
        assertFalse(records.get(5).has("#event_name"));
    }

    @Test
    public void appStartAndEndFollowTheForeground() throws Exception {
        init();
        // Stopping the only activity takes the count from 1 to 0 and emits app_end; starting it
        // again emits app_start.
        game.pause().stop();
        game.start().resume();
        assertEquals("app_start,app_end,app_start", names(received(3)));
    }

    @Test
    public void recordsWaitOldestFirstUntilUploadedAndAnswered() throws Exception {
        // With no active network every upload returns early, so both records stay in the table in
        // _id order.
        network(null);
        init();
        unity.track("a");
        assertEquals(List.of("app_start", "a"), waiting());
        network(ConnectivityManager.TYPE_MOBILE);
        unity.track("b");
        // b's upload sends the two held records along with b, oldest first.
        assertEquals("app_start,a,b", names(received(3)));
        // Rows are deleted on the upload thread after the 200 answer, which can come after the
        // receiver hands the records over, so this polls for up to 5 seconds (100 × 50 ms).
        for (int i = 0; i < 100 && !waiting().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of(), waiting());
    }

    @Test
    public void failedUploadKeepsRecordsForTheNext() throws Exception {
        int port = receiver.port();
        // With the receiver stopped before init, the app_start upload fails; a new receiver on the
        // same port then gets app_start together with a, from a's upload.
        receiver.stop();
        init();
        receiver = new Receiver(port);
        unity.track("a");
        assertEquals("app_start,a", names(received(2)));
    }

    @Test
    public void uploadsWaitForWifiUntilAnyNetworkIsAllowed() throws Exception {
        // Made from the Application and without init, so the started-activity count is 0 and the
        // default Wi-Fi-only rule applies.
        ThinkingAnalyticsSDK sdk = ThinkingAnalyticsSDK.sharedInstance(game.get().getApplication(), test.getMethodName(), receiver.url());
        network(ConnectivityManager.TYPE_MOBILE);
        sdk.track("a");
        // Over mobile the record waits, and take gives up after 500 ms with nothing.
        assertEquals(0, receiver.take(1, 500).size());
        network(ConnectivityManager.TYPE_WIFI);
        sdk.track("b");
        assertEquals("a,b", names(received(2)));
        network(ConnectivityManager.TYPE_MOBILE);
        // init reuses this instance because the appId is the same; afterwards records go over
        // mobile, and with the count at 0 no app_start comes before c.
        init();
        unity.track("c");
        assertEquals("a,b,c", names(received(3)));
    }
}
