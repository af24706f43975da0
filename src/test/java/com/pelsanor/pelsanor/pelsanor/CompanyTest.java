/*
 * Robolectric screen tests for browsing companies: the filtered company list, how its rows bind
 * while scrolling, the details screen and the contacts screen. Each test seeds accounts through
 * ScreenTest's backend helpers and calls, and starts a screen with string extras. It then waits
 * for the data to bind and checks the views and the intents that taps start. Every screen reached
 * from a company passes the client's Id and the company's ComId onward, and the opens helper
 * checks this for several links at once.
 */
package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;

public class CompanyTest extends ScreenTest {

    /**
     * Searches from the window's decor view, so it finds an id anywhere in the activity's layout.
     */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Clicks each view; its screen must open with the caller's Id and the company's ComId. */
    static void opens(Activity from, String id, String comId, Object... viewsAndScreens) throws Exception {
        // The varargs alternate a view id and the screen class that view should open, so the
        // length must be even. An odd length throws ArrayIndexOutOfBoundsException at i + 1, and a
        // wrong type in either slot throws ClassCastException. Each click's intent is taken with
        // next before the following click, so the links are checked in the order given.
        for (int i = 0; i < viewsAndScreens.length; i += 2) {
            click(from, (Integer) viewsAndScreens[i]);
            Intent opened = next(from);
            assertEquals(((Class<?>) viewsAndScreens[i + 1]).getName(), opened.getComponent().getClassName());
            assertEquals(id, opened.getStringExtra("Id"));
            assertEquals(comId, opened.getStringExtra("ComId"));
        }
    }

    /** J9: the companies of one department, country and city, with star, description and department. */
    @Test
    public void listsTheCompaniesOfADepartmentInACity() throws Exception {
        String client = newClient("Nour", "nour@example.com");
        // Only Alpha and Beta are expected in the list started below. Gamma and Delta are created
        // with other numbers and must be filtered out, which the wait for exactly two rows shows.
        String alpha = newCompany("Alpha", "alpha@example.com", 1, 1, 1);
        String beta = newCompany("Beta", "beta@example.com", 1, 1, 1);
        newCompany("Gamma", "gamma@example.com", 1, 3, 2);
        newCompany("Delta", "delta@example.com", 2, 1, 1);
        call("EditCompany", "{\"Id\":\"" + alpha + "\",\"Description\":\"Towers and villas\"}");
        // Only Alpha is starred. Beta's untouched Star must leave its star INVISIBLE, still taking
        // space, rather than VISIBLE.
        backend.store().account(alpha).Star = "Yes";

        Company list = start(Company.class, "Id", client, "Country", "1", "City", "1", "DeptId", "1");
        RecyclerView recy = (RecyclerView) list.findViewById(R.id.recy);
        waitFor(() -> recy.getAdapter() != null && recy.getChildCount() == 2);
        View first = recy.getChildAt(0);
        View second = recy.getChildAt(1);
        assertEquals("Alpha", text(first, R.id.name));
        assertEquals("Towers and villas", text(first, R.id.desc));
        assertEquals("Department : Contracting", text(first, R.id.dept));
        assertEquals(View.VISIBLE, first.findViewById(R.id.star).getVisibility());
        assertEquals("Beta", text(second, R.id.name));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.star).getVisibility());
        // Tapping a row opens CompanyDetails for that row's company, here Beta, with the client's
        // Id passed on.
        second.performClick();
        Intent details = next(list);
        assertEquals(CompanyDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(client, details.getStringExtra("Id"));
        assertEquals(beta, details.getStringExtra("ComId"));
    }

    /** Rows are reused on scrolling: a starred company's row must not keep a plain one's hidden star. */
    @Test
    public void starFollowsEachCompanyWhenRowsAreReused() throws Exception {
        // Firm0 to Firm3 are plain ("Not") and Firm4 to Firm11 are starred. A row moved from a
        // starred firm to a plain one, or back, shows a wrong star unless binding sets the
        // visibility both ways.
        for (int i = 0; i < 12; i++) {
            String com = newCompany("Firm" + i, "firm" + i + "@example.com", 4, 4, 2);
            backend.store().account(com).Star = i < 4 ? "Not" : "Yes";
        }
        Company list = start(Company.class, "Id", newClient("Hala", "hala@example.com"),
                "Country", "2", "City", "4", "DeptId", "4");
        RecyclerView recy = (RecyclerView) list.findViewById(R.id.recy);
        waitFor(() -> recy.getChildCount() > 0);
        // Scrolls down 100 pixels at a time until the list can go no further. The cap of 100 steps
        // ends the loop even if canScrollVertically keeps returning true.
        for (int step = 0; step < 100 && recy.canScrollVertically(1); step++) {
            recy.scrollBy(0, 100);
            waitFor(() -> true);
        }
        for (int i = 0; i < recy.getChildCount(); i++) {
            View row = recy.getChildAt(i);
            // Names are "Firm" plus the index, so substring(4) gives the index back. "Firm11"
            // gives 11 and expects VISIBLE; "Firm2" gives 2 and expects INVISIBLE. The firm's name
            // is the assertion message.
            int firm = Integer.parseInt(text(row, R.id.name).substring(4));
            assertEquals("Firm" + firm, firm < 4 ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.star).getVisibility());
        }
    }

    /** J10: a company's details with rating, star, description and department; its links. */
    @Test
    public void detailsShowTheCompanyAndOpenItsScreens() throws Exception {
        String client = newClient("Lina", "lina@example.com");
        String com = newCompany("Qimma", "qimma@example.com", 3, 2, 1);
        call("EditCompany", "{\"Id\":\"" + com + "\",\"Description\":\"Plans and permits\"}");
        backend.store().account(com).Star = "Yes";
        // This client's single rating of 4 is what the details RatingBar must show, within 0.01.
        call("AddRate?UserId=" + client + "&ComId=" + com + "&Rate=4");

        CompanyDetails details = start(CompanyDetails.class, "Id", client, "ComId", com);
        waitFor(() -> text(details, R.id.Name).equals("Qimma"));
        assertEquals(4f, ((RatingBar) details.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        assertEquals(View.VISIBLE, details.findViewById(R.id.star).getVisibility());
        assertEquals("Is Distinguished", text(details, R.id.StarText));
        assertEquals("Plans and permits", text(details, R.id.Description));
        assertEquals("Engineering offices", text(details, R.id.Department));
        opens(details, client, com, R.id.AddRate, AddRate.class, R.id.Comments, Comments.class,
                R.id.Projects, Projects.class, R.id.Charts, Charts.class, R.id.Designs, Designs.class,
                R.id.BtnDetails, CompanyContacts.class);
    }

    /** J11: a company's contacts; the map button asks for directions to the company's place. */
    @Test
    public void contactsShowTheCompanyAndLeadToIt() throws Exception {
        String client = newClient("Omar", "omar@example.com");
        String com = newCompany("Marsa", "marsa@example.com", 3, 2, 1);
        // Keys are sent with the spelling shown (Inestegram, Langitude, Longtude). The map intent
        // below puts Langitude first and Longtude second after daddr=.
        call("EditCompany", "{\"Id\":\"" + com + "\",\"Phone\":\"0501\",\"Facebook\":\"fb/m\",\"Youtube\":\"yt/m\","
                + "\"Inestegram\":\"ig/m\",\"Web\":\"m.example\",\"Langitude\":\"21.54\",\"Longtude\":\"39.17\"}");
        call("AddRate?UserId=" + client + "&ComId=" + com + "&Rate=3");

        CompanyContacts contacts = start(CompanyContacts.class, "Id", client, "ComId", com);
        waitFor(() -> text(contacts, R.id.Name).equals("Marsa"));
        // Parallel arrays: the view at index i must show the text at index i, so both arrays must
        // keep the same length and order.
        int[] views = {R.id.Phone, R.id.Email, R.id.Address, R.id.Facebook, R.id.Youtube, R.id.Inestegram,
                R.id.Web, R.id.Department};
        String[] shown = {"0501", "marsa@example.com", "Jeddah, Saudi Arabia", "fb/m", "yt/m", "ig/m",
                "m.example", "Engineering offices"};
        for (int i = 0; i < views.length; i++) {
            assertEquals(shown[i], text(contacts, views[i]));
        }
        assertEquals(3f, ((RatingBar) contacts.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        click(contacts, R.id.ToMap);
        Intent map = next(contacts);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The directions URL is built from the saved values: 21.54 and 39.17 give
        // daddr=21.54,39.17.
        assertEquals("http://maps.google.com/maps?daddr=21.54,39.17", map.getDataString());
        opens(contacts, client, com, R.id.AddRate, AddRate.class, R.id.Comments, Comments.class,
                R.id.Appointment, FromClientMessage.class);
    }
}
