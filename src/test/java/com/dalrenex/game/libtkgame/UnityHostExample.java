/*
 * Runs one scripted game session through TGAnalytics against a local Receiver and prints SDK state
 * along the way; it asserts nothing.
 */
package com.dalrenex.game.libtkgame;

import android.app.Activity;
import android.provider.Settings;

import collector.Receiver;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays the Unity game's part: the game's activity calls TGAnalytics as its C# scripts do, and the
 * receiver stand-in prints the records it takes.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void game() throws Exception {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Settings.Secure.putString(game.get().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        Receiver receiver = new Receiver(0);
        TGAnalytics.init(game.get(), "unity-example", receiver.url());
        TGAnalytics unity = new TGAnalytics();

        unity.setSuperProperties("{\"channel\":\"store\",\"build\":42}");
        unity.track("level_start");
        unity.timeEvent("level_done");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // Three seconds after timeEvent, level_done carries #duration 3.0 along with channel and
        // build from the super properties.
        unity.track("level_done", "{\"level\":1,\"stars\":3}");
        unity.unsetSuperProperty("build");
        unity.identify("player-42");
        // By now build is unset and the id is player-42, so purchase carries only channel beside
        // item.
        unity.track("purchase", "{\"item\":\"sword\"}");
        unity.user_set("{\"nickname\":\"Ann\"}");
        unity.user_setOnce("{\"first_level\":1}");
        unity.user_add("{\"gems\":10}");
        unity.user_add("coins", 25);
        unity.user_delete();
        // Prints only channel, since build was unset.
        System.out.println("super properties: " + unity.getSuperProperties());
        System.out.println("distinct id: " + unity.getDistinctId() + ", device id: " + unity.getDeviceId());
        unity.logout();
        unity.clearSuperProperties();
        // After logout the id falls back to the device's random_id.
        System.out.println("distinct id after logout: " + unity.getDistinctId());
        game.pause().stop();
        game.start().resume();

        // Eleven records are expected: app_start from init, three track events, five user
        // operations, then app_end and app_start from the stop and restart.
        System.out.println("The receiver took " + receiver.take(11, 20000).size() + " records, each printed above.");
        receiver.stop();
    }
}
