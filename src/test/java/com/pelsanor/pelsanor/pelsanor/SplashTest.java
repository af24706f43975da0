package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;


public class SplashTest extends ScreenTest {

    @Test
    public void firstStartSubscribesAndAsksForTheLanguage() throws Exception {
        Splash splash = start(Splash.class);
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("tobo"));
        Intent next = next(splash);
        assertEquals(ChooseLanguages.class.getName(), next.getComponent().getClassName());
    }
}
