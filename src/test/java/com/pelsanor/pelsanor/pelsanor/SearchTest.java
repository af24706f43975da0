/*
 * Drives the search flow end to end against the backend. It seeds a client and several companies
 * with look-alike names and projects, picks a department and fills both name fields on the Search
 * screen, then follows the started intents into SearchResult and ProjectDetails. Each screen is
 * opened from the intent the previous one started, so the asserted extras are what carries the
 * client id, department and project id forward. A second test checks the offline path, where the
 * department list never loads.
 */
package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends ScreenTest {

    @Test
    public void findsProjectsByCompanyProjectAndDepartment() throws Exception {
        String client = newClient("Searcher", "searcher@example.com");
        String alpha = newCompany("Alpha Build", "alpha@example.com", 2, 1, 1);
        String other = newCompany("Alpha Other", "other@example.com", 2, 1, 1);
        String beta = newCompany("Beta", "beta@example.com", 2, 1, 1);
        // Same name as alpha and differs only in the fourth argument, so only the department
        // filter can keep its Palm Garden out of the single expected row.
        String elsewhere = newCompany("Alpha Build", "elsewhere@example.com", 3, 1, 1);
        // This project's id, price 900 and description differ from every other project's, so the
        // detail screen's values later prove this exact project was opened.
        String garden = call("AddProject?ComId=" + alpha + "&Name=Palm%20Garden&NameAr=Palm&Price=900&Description=Garden");
        call("AddProject?ComId=" + alpha + "&Name=Palm%20Tower&NameAr=Tower&Price=1&Description=x");
        for (String company : new String[] {other, beta, elsewhere}) {
            call("AddProject?ComId=" + company + "&Name=Palm%20Garden&NameAr=Palm&Price=1&Description=x");
        }

        Search search = start(Search.class, "Id", client);
        Spinner dept = (Spinner) search.findViewById(R.id.Dept);
        waitFor(() -> dept.getAdapter() != null);
        assertEquals(5, dept.getAdapter().getCount());
        assertEquals("Interior design", dept.getAdapter().getItem(2));
        // Position 2 is sent as DeptId "2", as asserted after the click.
        dept.setSelection(2);
        // The input is lower case while the stored names are mixed case, so the single hit depends
        // on case-insensitive matching.
        type(search, R.id.CompanyName, "alpha build");
        type(search, R.id.ProjectName, "palm garden");
        click(search, R.id.btnsearch);

        Intent asked = next(search);
        assertEquals("2", asked.getStringExtra("DeptId"));
        SearchResult result = open(asked);
        RecyclerView rows = (RecyclerView) result.findViewById(R.id.recy);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Palm Garden", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());

        rows.getChildAt(0).performClick();
        Intent chosen = next(result);
        assertEquals(client, chosen.getStringExtra("Id"));
        assertEquals(garden, chosen.getStringExtra("ProjId"));
        ProjectDetails details = open(chosen);
        TextView price = (TextView) details.findViewById(R.id.Price);
        waitFor(() -> price.getText().length() > 0);
        assertEquals(string(R.string.ProjectName) + " : Palm Garden",
                ((TextView) details.findViewById(R.id.Name)).getText().toString());
        assertEquals(string(R.string.Price) + " : 900", price.getText().toString());
        assertEquals(string(R.string.Description) + " : Garden",
                ((TextView) details.findViewById(R.id.Description)).getText().toString());
    }

    @Test
    public void searchingWithNoDepartmentListSearchesEveryDepartment() throws Exception {
        offline(() -> {
            Search search = start(Search.class, "Id", "1");
            assertEquals(string(R.string.NoInternet), toast());
            type(search, R.id.CompanyName, "alpha");
            click(search, R.id.btnsearch);
            // The spinner was never filled, so "-1" is sent instead of a department.
            assertEquals("-1", next(search).getStringExtra("DeptId"));
        });
    }
}
