/*
 * Tests CompanyHome's drawer for an approved company, an unapproved one and logout. pick calls the
 * drawer handler directly with a menu item and returns the Intent it started, and opensScreens
 * runs pick over a table of items, expected screens and the extra that must carry the account's
 * Id. ClientHomeTest reuses all three helpers.
 */
package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CompanyHomeTest extends ScreenTest {

    /**
     * ClientHome keeps this view and only swaps its menu, so the same lookup serves both homes.
     */
    static NavigationView drawer(CompanyHome home) {
        return (NavigationView) home.findViewById(R.id.nav_view);
    }

    /** Picks a drawer item; gives the screen it starts, or null. */
    static Intent pick(CompanyHome home, int item) {
        // The handler must report the item as handled even when it only shows a toast;
        // getNextStartedActivity then consumes the started Intent, so each pick sees only its own,
        // or null.
        assertTrue(home.onNavigationItemSelected(drawer(home).getMenu().findItem(item)));
        return shadowOf(home).getNextStartedActivity();
    }

    /** Each row: the item, the screen it opens, the extra that carries the account's Id (or null). */
    static void opensScreens(CompanyHome home, String id, Object[][] items) {
        // Each row's item is picked in turn; a null third entry skips the extra check.
        for (Object[] item : items) {
            Intent opened = pick(home, (Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), opened.getComponent().getClassName());
            if (item[2] != null) {
                assertEquals(id, opened.getStringExtra((String) item[2]));
            }
        }
    }

    /** J8: an approved company's home loads the grid and adverts; its drawer opens its screens. */
    @Test
    public void approvedCompanyOpensItsOwnScreensFromTheDrawer() throws Exception {
        String id = newCompany("Binaa", "binaa@example.com", 1, 1, 1);
        // Paied "Not" keeps the pay item visible; Approved "Yes" lets the add and list items open.
        CompanyHome home = start(CompanyHome.class, "Id", id, "Paied", "Not", "Approved", "Yes");
        RecyclerView departments = (RecyclerView) home.findViewById(R.id.recy);
        ViewPager adverts = (ViewPager) home.findViewById(R.id.viewPageAndroid);
        waitFor(() -> departments.getChildCount() > 0 && adverts.getAdapter() != null);
        // The grid and the pager each hold every stored department and advert.
        assertEquals(backend.store().list("Departments").size(), departments.getAdapter().getItemCount());
        assertEquals(backend.store().list("Adverts").size(), adverts.getAdapter().getCount());
        assertTrue(drawer(home).getMenu().findItem(R.id.nav_Pay).isVisible());

        opensScreens(home, id, new Object[][] {
                {R.id.btnaddproject, AddProject.class, "Id"}, {R.id.nav_gallery, Projects.class, "ComId"},
                {R.id.nav_addchart, AddChart.class, "Id"}, {R.id.nav_adddesign, AddDesign.class, "Id"},
                {R.id.nav_charts, Charts.class, "ComId"}, {R.id.nav_design, Designs.class, "ComId"},
                {R.id.btnaedit, EditCompany.class, "Id"}, {R.id.nav_email, CompanyMessage.class, "Id"},
                {R.id.nav_noti, Notify.class, null}, {R.id.nav_terms, Terms.class, null},
                {R.id.nav_use, HowToUse.class, null}, {R.id.nav_Pay, PaymentMethods.class, "Id"}});
        // Pay is picked once more to read its extras, which carry the account type and the
        // approval flag given to the home.
        Intent pay = pick(home, R.id.nav_Pay);
        assertEquals("Company", pay.getStringExtra("Type"));
        assertEquals("Yes", pay.getStringExtra("Approved"));
        // The gift and free-chart items both put the same web address in the Intent's data.
        assertEquals("http://shop.example/", pick(home, R.id.nav_gift).getDataString());
        assertEquals("http://shop.example/", pick(home, R.id.nav_freechart).getDataString());
    }

    /** A company not yet approved is asked to pay for its own work; a paid one is not offered pay. */
    @Test
    public void unapprovedCompanyIsAskedToPayForItsOwnWork() throws Exception {
        String id = newCompany("Tasmim", "tasmim@example.com", 2, 1, 1);
        // Paied "Yes" hides the pay item; Approved "Not" refuses adding and listing the company's
        // own work.
        CompanyHome home = start(CompanyHome.class, "Id", id, "Paied", "Yes", "Approved", "Not");
        assertFalse(drawer(home).getMenu().findItem(R.id.nav_Pay).isVisible());
        int[] gated = {R.id.btnaddproject, R.id.nav_gallery, R.id.nav_addchart, R.id.nav_adddesign};
        // Each refused item starts nothing and adds exactly one toast, so the count reaches i + 1
        // and the latest toast is the request to pay.
        for (int i = 0; i < gated.length; i++) {
            assertNull(pick(home, gated[i]));
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(string(R.string.PleasePay), ShadowToast.getTextOfLatestToast());
        }
    }

    /** J28: share sends the recommendation; drawer and options-menu logout clear the account, open Login. */
    @Test
    public void shareRecommendsTheAppAndLogoutClearsTheAccount() throws Exception {
        String id = newCompany("Emaar", "emaar@example.com", 3, 1, 1);
        SharedPreferences pre = RuntimeEnvironment.getApplication().getSharedPreferences("Pre", 0);
        // Pass 0 shares and then logs out from the drawer; pass 1 logs out from the options menu's
        // action_settings item.
        for (int way = 0; way < 2; way++) {
            // The account is saved again at the start of each pass, because the previous pass's
            // logout cleared it.
            pre.edit().putString("Type", "Company").putString("Id", id).commit();
            CompanyHome home = start(CompanyHome.class, "Id", id, "Paied", "Not", "Approved", "Not");
            Intent login;
            if (way == 0) {
                Intent chooser = pick(home, R.id.nav_share);
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                // The chooser wraps the real share Intent in EXTRA_INTENT: plain text holding the
                // recommendation.
                Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, share.getAction());
                assertEquals("text/plain", share.getType());
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Let me recommend you this application"));
                login = pick(home, R.id.nav_logout);
            } else {
                assertTrue(shadowOf(home).clickMenuItem(R.id.action_settings));
                login = shadowOf(home).getNextStartedActivity();
            }
            assertEquals(Login.class.getName(), login.getComponent().getClassName());
            // Logout also finishes the home, and both saved keys are gone.
            assertTrue(home.isFinishing());
            assertNull(pre.getString("Type", null));
            assertNull(pre.getString("Id", null));
        }
    }
}
