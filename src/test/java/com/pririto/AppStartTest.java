/*
 * Starts the app the way a launcher would and checks that, on a fresh install, the first screen
 * hands over to FFLoginActivity. The launch intent comes from the package manager, so the
 * manifest's launcher entry is what gets opened.
 */
package com.pririto;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.pririto.activity.FFLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The README's start command: the launcher activity of the manifest, then the screens it reaches. */
public class AppStartTest extends AppTestBase {

    @Test
    public void freshInstallShowsSplashThenLogin() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("backend stand-in: " + server.baseUrl());
        System.out.println("screen: " + open(launcher, launch).getClass().getSimpleName());
        // Two seconds of looper time let any delayed start of the next screen run; waitForStart
        // then drains started intents until one targets FFLoginActivity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = waitForStart(FFLoginActivity.class);
        System.out.println("screen after 2 s: " + open(FFLoginActivity.class, next).getClass().getSimpleName());
        assertEquals(FFLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
