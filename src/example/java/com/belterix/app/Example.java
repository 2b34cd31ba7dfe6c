/*
 * Runs OceanEngine's public calls in a fixed order under Robolectric and prints each returned
 * result. A tracked purchase comes first, before init, which the tests expect to fail with code
 * -10. Then init gets a padded OAID, tracked events follow, and a second init shows which state a
 * repeated call still changes.
 */
package com.belterix.app;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The library's start: what an app does with OceanEngine, under Robolectric. Run by `mvn -q test -Pexample`. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        // Sends android.util.Log output to stdout, so the stub SDK's log lines appear between the
        // printed results.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the device a usable system ID. The tests show that a blank or all-zero ID would
        // instead make androidId generate and store a random 32-hex ID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a0e7b21d486");
        OceanEngine engine = OceanEngine.INSTANCE;

        System.out.println("trackPurchase before init: " + engine.trackPurchase("order-0", "sku-1", "dedup-0", "Gold pack", 6.0));
        System.out.println("init: " + engine.init(activity, " 1f2e3d4c-5b6a-7980-a1b2-c3d4e5f60718 ", true));
        System.out.println("getCustomOaid: " + OceanEngine.getCustomOaid());
        System.out.println("androidId: " + engine.androidId(activity));
        System.out.println("trackPurchase: " + engine.trackPurchase("order-1", "sku-1", "dedup-1", "Gold pack", 6.0));
        System.out.println("trackPurchase: " + engine.trackPurchase("order-2", "sku-2", "dedup-2", "VIP month", 19.99));
        System.out.println("trackRegister: " + engine.trackRegister(true));
        // The tests expect this to answer "already inited" and skip SDK setup, yet still replace
        // the custom OAID that the next line prints.
        System.out.println("init again: " + engine.init(activity, "9a8b7c6d-0000-1111-2222-333344445555", true));
        System.out.println("getCustomOaid: " + OceanEngine.getCustomOaid());
    }
}
