package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelsanor.backend.Backend;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** Starts the backend stand-in on port 80 for each test class and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(80);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the backend stand-in stopped, as with no network; a fresh one starts after. */
    static void offline(Steps steps) throws Exception {
        backend.stop();
        try {
            steps.run();
        } finally {
            backend = Backend.start(80);
        }
    }

    /** Robolectric creates no manifest providers: this does the host's part for Picasso's. */
    @Before
    public void createPicassoProvider() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** An intent for a screen, with string extras given as name, value pairs. */
    static Intent intent(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** Starts a screen as its caller does, with string extras given as name, value pairs. */
    static <T extends Activity> T start(Class<T> screen, String... extras) {
        return Robolectric.buildActivity(screen, intent(screen, extras)).setup().get();
    }

    /** Runs the main looper until the condition holds (the backend has answered), or fails. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for a toast and gives its text. */
    static String toast() throws Exception {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits for the screen to start another one and gives that intent. */
    static Intent next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts the screen an intent names, as Android does for a started activity. */
    static <T extends Activity> T open(Intent intent) throws Exception {
        return ScreenTest.<T>controller(intent).get();
    }

    /** As open, keeping the controller that moves the screen through its later lifecycle. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> controller(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Waits until the screen's list (recy) shows that many rows, and no more are there. */
    static RecyclerView rows(Activity screen, int count) throws Exception {
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.recy);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == count);
        assertEquals(count, rows.getAdapter().getItemCount());
        return rows;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertTrue(view.performClick());
    }

    /** Calls the backend stand-in directly (a JSON body makes it a POST), to set up a job's start. */
    static String call(String path, String... jsonBody) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RequestModel.URL + "Default/" + path).openConnection();
        if (jsonBody.length > 0) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(jsonBody[0].getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** A client registered with password "secret", in Riyadh, Saudi Arabia; gives its Id. */
    static String newClient(String name, String email) throws Exception {
        return call("ClientRegister?Name=" + name + "&Address=Street&Email=" + email
                + "&Phone=1&Password=secret&CountryId=1&CityId=1&Funding=1&Build=1");
    }

    /** A company registered with password "secret" in that department, city and country; gives its Id. */
    static String newCompany(String name, String email, int deptId, int cityId, int countryId) throws Exception {
        String answer = call("CompanyRegister", "{\"Name\":\"" + name + "\",\"NameAr\":\"" + name
                + "\",\"Email\":\"" + email + "\",\"Phone\":\"2\",\"Password\":\"secret\",\"Country\":\""
                + countryId + "\",\"City\":\"" + cityId + "\",\"CommercialActivitie\":\"1\",\"DeptId\":\""
                + deptId + "\"}");
        return new org.json.JSONObject(answer).getString("Id");
    }
}
