/*
 * Tests ClientHome for a visitor with no account, a paid client and an unpaid one. A click on the
 * department grid is refused with a toast or opens the companies screen for the chosen country and
 * city. The drawer's client items, and those handled as on CompanyHome, open their screens. The
 * drawer helpers come from CompanyHomeTest.
 */
package com.pelsanor.pelsanor.pelsanor;

import static com.pelsanor.pelsanor.pelsanor.CompanyHomeTest.drawer;
import static com.pelsanor.pelsanor.pelsanor.CompanyHomeTest.opensScreens;
import static com.pelsanor.pelsanor.pelsanor.CompanyHomeTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ClientHomeTest extends ScreenTest {

    @Test
    public void visitorIsAskedToSignInOnADepartment() throws Exception {
        // No Id extra is given, so ClientHome sets it to "Not" and the department click asks the
        // visitor to sign in.
        ClientHome home = start(ClientHome.class);
        RecyclerView departments = (RecyclerView) home.findViewById(R.id.recy);
        waitFor(() -> departments.getAdapter() != null && departments.getChildCount() > 0);
        departments.getChildAt(0).performClick();
        assertEquals(string(R.string.PleaseSignIn), toast());
    }

    /** J7: a paid client sees departments and adverts, filters by country and city, opens a department. */
    @Test
    public void paidClientOpensTheCompaniesOfADepartmentInTheChosenCity() throws Exception {
        String id = newClient("Huda", "huda@example.com");
        // Paied "Yes" hides the pay item and lets a department click go through.
        ClientHome home = start(ClientHome.class, "Id", id, "Paied", "Yes");
        RecyclerView departments = (RecyclerView) home.findViewById(R.id.recy);
        ViewPager adverts = (ViewPager) home.findViewById(R.id.viewPageAndroid);
        Spinner country = (Spinner) home.findViewById(R.id.Country);
        Spinner city = (Spinner) home.findViewById(R.id.City);
        // The countries load, then the cities of the "not chosen" country: all of them.
        waitFor(() -> departments.getChildCount() > 1 && adverts.getChildCount() > 0 && city.getAdapter() != null
                && city.getAdapter().getCount() == backend.store().cities().size() + 1);
        // There are four departments; row 1, the second, is the one clicked below.
        assertEquals(4, departments.getAdapter().getItemCount());
        assertEquals("Interior design", ((TextView) departments.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertFalse(drawer(home).getMenu().findItem(R.id.nav_Pay).isVisible());
        assertEquals(backend.store().list("Adverts").size(), adverts.getAdapter().getCount());
        // The count is one more than the stored countries, since position 0 holds the not-chosen
        // entry.
        assertEquals(backend.store().list("Countries").size() + 1, country.getAdapter().getCount());
        assertEquals("Egypt", country.getAdapter().getItem(2));
        // Choosing the country at position 2 reloads the city list with that country's two cities
        // plus the placeholder, hence the count of 3.
        country.setSelection(2);
        waitFor(() -> city.getAdapter().getCount() == 3);
        assertEquals("Cairo", city.getAdapter().getItem(1));
        city.setSelection(1);
        departments.getChildAt(1).performClick();
        // next gives the Intent that the click started; the account's Id goes with it.
        Intent companies = next(home);
        assertEquals(Company.class.getName(), companies.getComponent().getClassName());
        assertEquals(id, companies.getStringExtra("Id"));
        // The extras carry backend ids, not list positions: the country at position 2 has id 2,
        // the city at position 1 has id 3, and department row 1 has id 2.
        assertEquals("2", companies.getStringExtra("Country"));
        assertEquals("3", companies.getStringExtra("City"));
        assertEquals("2", companies.getStringExtra("DeptId"));
    }

    /** An unpaid client is asked to pay; each drawer item opens its screen with what it reads. */
    @Test
    public void unpaidClientIsAskedToPayAndTheDrawerOpensTheClientScreens() throws Exception {
        String id = newClient("Rami", "rami@example.com");
        SharedPreferences pre = RuntimeEnvironment.getApplication().getSharedPreferences("Pre", 0);
        // The account saved in the "Pre" preferences is checked after logout, to prove that logout
        // cleared it.
        pre.edit().putString("Type", "Client").putString("Id", id).commit();
        ClientHome home = start(ClientHome.class, "Id", id, "Paied", "Not");
        RecyclerView departments = (RecyclerView) home.findViewById(R.id.recy);
        Spinner city = (Spinner) home.findViewById(R.id.City);
        waitFor(() -> departments.getChildCount() > 0 && city.getAdapter() != null);
        departments.getChildAt(0).performClick();
        assertEquals(string(R.string.PleasePay), toast());
        // Unpaid, the click only shows a toast and starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        // The client's own drawer menu replaces CompanyHome's and has nine items.
        assertEquals(9, drawer(home).getMenu().size());
        assertTrue(drawer(home).getMenu().findItem(R.id.nav_Pay).isVisible());
        // Rows with null as the third entry check only which screen opens, not an Id extra.
        opensScreens(home, id, new Object[][] {
                {R.id.nav_search, Search.class, "Id"}, {R.id.nav_offers, Offers.class, null},
                {R.id.nav_email, ClientMessage.class, "Id"}, {R.id.nav_noti, Notify.class, null},
                {R.id.nav_terms, Terms.class, null}, {R.id.nav_use, HowToUse.class, null},
                {R.id.nav_Pay, PaymentMethods.class, "Id"}});
        assertEquals("Client", pick(home, R.id.nav_Pay).getStringExtra("Type"));
        // Share and logout are handled as on CompanyHome: share starts a chooser, and logout opens
        // Login and clears the saved Type and Id.
        assertEquals(Intent.ACTION_CHOOSER, pick(home, R.id.nav_share).getAction());
        assertEquals(Login.class.getName(), pick(home, R.id.nav_logout).getComponent().getClassName());
        assertNull(pre.getString("Type", null));
        assertNull(pre.getString("Id", null));
    }
}
