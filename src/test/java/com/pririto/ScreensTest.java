/*
 * Reads every activity declared in the app's package through the package manager and drives each
 * one through setup, then pause, stop and destroy, so the test fails if any step throws. Each
 * intent carries the server's base URL as "url" and a "buyOrderCode" extra for the screens that
 * read them.
 */
package com.pririto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Every activity of the manifest opens and closes without an exception. */
public class ScreensTest extends AppTestBase {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.pririto", PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // asSubclass throws ClassCastException if a declared entry is not an Activity.
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                    .putExtra("url", server.baseUrl()).putExtra("buyOrderCode", "none");
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            waitFor(info.name, () -> true);
            controller.pause().stop().destroy();
        }
    }
}
