/*
 * Checks that the content screens show backend data. The Offers list must follow the backend's
 * order, and Notices, Terms and HowToUse must show their Arabic fields once the language
 * preference is set. Expected values are read from the backend store, so the tests follow its seed
 * data rather than fixed strings.
 */
package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ContentTest extends ScreenTest {

    /**
     * Writes Lan=ar to the "Shared" preferences with commit, which writes at once, so the screen
     * started next reads Arabic.
     */
    static void arabic() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Shared", 0).edit().putString("Lan", "ar").commit();
    }

    @Test
    public void offersListNameAndDescription() throws Exception {
        JsonArray offers = backend.store().list("Offers");
        RecyclerView rows = rows(start(Offers.class, "Id", "Not"), offers.size());
        // Row i is compared with offer i, so the list must keep the store's order.
        for (int i = 0; i < offers.size(); i++) {
            JsonObject offer = offers.get(i).getAsJsonObject();
            assertEquals(offer.get("Name").getAsString(), text(rows.getChildAt(i), R.id.name));
            assertEquals(offer.get("Description").getAsString(), text(rows.getChildAt(i), R.id.desc));
        }
    }

    @Test
    public void noticesListInTheChosenLanguage() throws Exception {
        arabic();
        JsonArray notices = backend.store().list("Notices");
        RecyclerView rows = rows(start(Notify.class, "Id", "Not"), notices.size());
        for (int i = 0; i < notices.size(); i++) {
            JsonObject notice = notices.get(i).getAsJsonObject();
            assertEquals(notice.get("NameAr").getAsString(), text(rows.getChildAt(i), R.id.Name));
            assertEquals(notice.get("DescriptionAr").getAsString(), text(rows.getChildAt(i), R.id.Comment));
        }
    }

    @Test
    public void termsAndHowToUseInTheChosenLanguage() throws Exception {
        arabic();
        JsonObject seed = backend.store().seed;
        TextView terms = (TextView) start(Terms.class, "Id", "Not").findViewById(R.id.Name);
        TextView howToUse = (TextView) start(HowToUse.class, "Id", "Not").findViewById(R.id.Name);
        // Both screens are started first and then waited on together, each until its text is
        // non-empty.
        waitFor(() -> terms.getText().length() > 0 && howToUse.getText().length() > 0);
        assertEquals(seed.getAsJsonObject("Terms").get("TermsAr").getAsString(), terms.getText().toString());
        assertEquals(seed.getAsJsonObject("HowToUse").get("HowToUseAr").getAsString(), howToUse.getText().toString());
    }
}
