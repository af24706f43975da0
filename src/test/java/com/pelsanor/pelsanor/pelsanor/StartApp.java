package com.pelsanor.pelsanor.pelsanor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way its host does: the launcher activity from the manifest, against the
 * backend stand-in, past the splash's 3 s hand-off, and prints the screen reached. It asserts
 * nothing and is not part of the test run (README: the start command).
 */
public class StartApp extends ScreenTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = open(launch);
        System.out.println("Started " + splash.getClass().getSimpleName());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity reached = open(next);
        System.out.println(reached.getClass().getSimpleName() + " is showing");
    }
}
