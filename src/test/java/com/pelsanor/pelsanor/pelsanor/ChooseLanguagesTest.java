/*
 * Tests that each language button saves its code under "Lan" in the "Shared" preferences, switches
 * the app's locale, opens Login and finishes, and that choosing Arabic then changes the names
 * shown on later screens.
 */
package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChooseLanguagesTest extends ScreenTest {

    /**
     * Null when no language has been saved.
     */
    static String saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Shared", 0).getString("Lan", null);
    }

    /**
     * The language code of the configuration's first locale, which the button must have switched.
     */
    static String locale() {
        return RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void englishIsStoredAndLoginOpens() throws Exception {
        ChooseLanguages choose = start(ChooseLanguages.class);
        click(choose, R.id.btnenglish);
        assertEquals("en", saved());
        assertEquals("en", locale());
        Intent login = next(choose);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void arabicMakesLaterScreensShowArabicNames() throws Exception {
        ChooseLanguages choose = start(ChooseLanguages.class);
        click(choose, R.id.btnarabic);
        assertEquals("ar", saved());
        assertEquals("ar", locale());
        assertEquals(Login.class.getName(), next(choose).getComponent().getClassName());

        ClientRegister register = start(ClientRegister.class);
        Spinner countries = (Spinner) register.findViewById(R.id.Country);
        // The country names load asynchronously, so the test waits until the spinner has an
        // adapter.
        waitFor(() -> countries.getAdapter() != null);
        // Four items: a placeholder at position 0, followed by the countries, all in Arabic.
        assertEquals(4, countries.getAdapter().getCount());
        assertEquals("الدولة", countries.getItemAtPosition(0));
        assertEquals("السعودية", countries.getItemAtPosition(1));
        assertEquals("مصر", countries.getItemAtPosition(2));
    }
}
