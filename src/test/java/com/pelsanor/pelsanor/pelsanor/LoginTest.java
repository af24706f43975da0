/*
 * Tests sign-in and routing. Login checks the form and signs an account in. It remembers the
 * account in the "Pre" preferences and sends clients to ClientHome and companies to CompanyHome,
 * with Id and Paied extras and, for companies, Approved. A saved account is routed on by Login and
 * by Splash without a new sign-in, while an Id extra of "Not" logs out. Storage permission is
 * granted before each test.
 */
package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class LoginTest extends ScreenTest {

    /** Granted as on a device where the user allowed storage before, so Login asks nothing. */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The preferences where Login keeps the signed-in account's Type, Id and Paied.
     */
    static SharedPreferences pre() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Pre", 0);
    }

    /**
     * Returns the screen after the click, so callers take the started intent with next or read its
     * toasts. Accounts made by newClient and newCompany sign in with "secret", as the successful
     * tests show.
     */
    static Login signIn(String email, String password) {
        Login login = start(Login.class);
        type(login, R.id.txtUserName, email);
        type(login, R.id.txtPassword, password);
        click(login, R.id.btnsignin);
        return login;
    }

    @Test
    public void clientSignsInAndIsRemembered() throws Exception {
        String id = newClient("Sami", "sami@login.test");
        Login login = signIn("sami@login.test", "secret");
        Intent home = next(login);
        assertEquals(ClientHome.class.getName(), home.getComponent().getClassName());
        assertEquals(id, home.getStringExtra("Id"));
        assertEquals("Not", home.getStringExtra("Paied"));
        assertEquals("Client", pre().getString("Type", null));
        assertEquals(id, pre().getString("Id", null));
        assertEquals("Not", pre().getString("Paied", null));
    }

    @Test
    public void paidApprovedCompanyIsStillPaidOnTheNextStart() throws Exception {
        String id = newCompany("BuildCo", "co@login.test", 1, 1, 1);
        // Set on the stored account before sign-in, so the login reply carries them into the home
        // intent.
        backend.store().account(id).Paied = "Yes";
        backend.store().account(id).Approved = "Yes";
        Intent home = next(signIn("co@login.test", "secret"));
        assertEquals(CompanyHome.class.getName(), home.getComponent().getClassName());
        assertEquals(id, home.getStringExtra("Id"));
        assertEquals("Yes", home.getStringExtra("Paied"));
        assertEquals("Yes", home.getStringExtra("Approved"));
        assertEquals("Company", pre().getString("Type", null));

        Splash splash = start(Splash.class);
        // Splash routes after a delay, and idling the main looper for 3 seconds runs it. The saved
        // account must bring back the same Paied and Approved.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Intent again = next(splash);
        assertEquals(CompanyHome.class.getName(), again.getComponent().getClassName());
        assertEquals(id, again.getStringExtra("Id"));
        assertEquals("Yes", again.getStringExtra("Approved"));
        assertEquals("Yes", again.getStringExtra("Paied"));
    }

    @Test
    public void incompleteOrWrongSignInIsRefused() throws Exception {
        newClient("Rana", "rana@login.test");
        // Empty email, then empty password, then a wrong password. Toasts are reset between
        // attempts, so each assertion reads the toast of its own attempt.
        Login login = signIn("", "secret");
        assertEquals(string(R.string.PleaseCompleteDate), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(login, R.id.txtUserName, "rana@login.test");
        type(login, R.id.txtPassword, "");
        click(login, R.id.btnsignin);
        assertEquals(string(R.string.PleaseCompleteDate), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(login, R.id.txtPassword, "wrong");
        click(login, R.id.btnsignin);
        assertEquals(string(R.string.InvalidEmailOrPassword), toast());
        // A refused sign-in starts nothing and saves no account.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(pre().getString("Type", null));
    }

    @Test
    public void savedAccountIsRoutedOnUnlessLoggedOut() throws Exception {
        // The saved Type picks the home: Client goes to ClientHome and Company to CompanyHome,
        // each with the saved Id.
        pre().edit().putString("Type", "Client").putString("Id", "5").commit();
        Intent home = next(start(Login.class));
        assertEquals(ClientHome.class.getName(), home.getComponent().getClassName());
        assertEquals("5", home.getStringExtra("Id"));

        pre().edit().putString("Type", "Company").putString("Id", "6").commit();
        home = next(start(Login.class));
        assertEquals(CompanyHome.class.getName(), home.getComponent().getClassName());
        assertEquals("6", home.getStringExtra("Id"));

        // Id "Not" clears the saved Type and Id, and Login stays open for a new sign-in.
        Login login = start(Login.class, "Id", "Not");
        assertNull(pre().getString("Type", null));
        assertNull(pre().getString("Id", null));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void visitorBrowsesWithoutAnAccount() throws Exception {
        Login login = start(Login.class);
        click(login, R.id.btnvisitor);
        Intent visit = next(login);
        assertEquals(ClientHome.class.getName(), visit.getComponent().getClassName());
        // A visitor reaches ClientHome without an Id. That screen then refuses to open a
        // department and asks the user to sign in.
        assertNull(visit.getStringExtra("Id"));
        ClientHome home = open(visit);
        RecyclerView departments = (RecyclerView) home.findViewById(R.id.recy);
        waitFor(() -> departments.getAdapter() != null && departments.getChildCount() > 0);
        departments.getChildAt(0).performClick();
        assertEquals(string(R.string.PleaseSignIn), toast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
