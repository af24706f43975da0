/*
 * Checks where Splash routes after its 3 s delay. A new install subscribes to a messaging topic
 * and goes to language choice, while a saved account in the "Pre" preferences goes to its home
 * screen with the account's extras, using the language saved in "Shared". routed() is the shared
 * step: it starts Splash, runs the main looper past the delay and takes the intent Splash started.
 */
package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


public class SplashTest extends ScreenTest {

    @Test
    public void firstStartSubscribesAndAsksForTheLanguage() throws Exception {
        // The stand-in keeps its topics for the whole run: start from a fresh one, as a new install.
        java.lang.reflect.Field instance = FirebaseMessaging.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance() build a new object, so the topic check
        // sees only what this Splash run subscribes to.
        instance.set(null, null);
        Intent next = routed();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("tobo"));
        assertEquals(ChooseLanguages.class.getName(), next.getComponent().getClassName());
    }

    /** Lets Splash run past its 3 s and gives the screen it opened. */
    static Intent routed() throws Exception {
        Splash splash = start(Splash.class);
        // No activity is started until the looper is advanced 3000 ms, so nothing could be read
        // before this.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Intent next = next(splash);
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void savedAccountOpensItsHomeInTheSavedLanguage() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Shared", 0).edit().putString("Lan", "ar").commit();
        SharedPreferences pre = RuntimeEnvironment.getApplication().getSharedPreferences("Pre", 0);
        pre.edit().putString("Type", "Client").putString("Id", "5").putString("Paied", "Yes").commit();
        Intent home = routed();
        assertEquals(ClientHome.class.getName(), home.getComponent().getClassName());
        assertEquals("5", home.getStringExtra("Id"));
        assertEquals("Yes", home.getStringExtra("Paied"));
        assertEquals("ar", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("من فضلك سجل الدخول أولا", string(R.string.PleaseSignIn));

        // Only Type and Id change, and Paied "Yes" is kept from the client edit, which is why the
        // company home still receives it.
        pre.edit().putString("Type", "Company").putString("Id", "6").putString("Approved", "Yes").commit();
        home = routed();
        assertEquals(CompanyHome.class.getName(), home.getComponent().getClassName());
        assertEquals("6", home.getStringExtra("Id"));
        assertEquals("Yes", home.getStringExtra("Paied"));
        assertEquals("Yes", home.getStringExtra("Approved"));
    }
}
