/*
 * Covers rating and commenting on a company from a client account, checking both the stored record
 * and what the screens show on return. Each test first seeds one record from another client with a
 * direct backend call. Screens are kept as ActivityControllers: a screen is paused and stopped
 * when the next opens, then restarted and resumed so it reloads. shown opens a screen and waits
 * until its rating bar shows the expected value.
 */
package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelsanor.backend.Store;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class RateAndCommentTest extends ScreenTest {

    /** J12: the client's rating is stored, and the screens the user returns to show the new average. */
    @Test
    public void ratingIsStoredAndShownOnTheCompany() throws Exception {
        String client = newClient("Maha", "maha@example.com");
        String other = newClient("Hind", "hind@example.com");
        String com = newCompany("Rukn", "rukn@example.com", 1, 1, 1);
        // The seeded rating of 2 makes the starting average 2; after the client adds 4, the
        // average becomes (2 + 4) / 2 = 3.
        call("AddRate?UserId=" + other + "&ComId=" + com + "&Rate=2");
        ActivityController<CompanyDetails> details = shown(intent(CompanyDetails.class, "Id", client, "ComId", com), 2f);
        click(details.get(), R.id.BtnDetails);
        // Stopping details before contacts opens follows Android's order, so the later restart
        // exercises the screen's reload.
        details.pause().stop();
        ActivityController<CompanyContacts> contacts = shown(next(details.get()), 2f);

        click(contacts.get(), R.id.AddRate);
        contacts.pause().stop();
        AddRate rate = open(next(contacts.get()));
        ((RatingBar) rate.findViewById(R.id.Rating)).setRating(4);
        click(rate, R.id.AddRate);
        assertEquals(string(R.string.RateAdded), toast());
        assertTrue(rate.isFinishing());
        // Index 0 is the seeded rating, so the new one is at index 1; this holds because the
        // backend starts fresh for this class and the other test adds no ratings.
        Store.Rating stored = backend.store().ratings.get(1);
        assertEquals(client, stored.UserId);
        assertEquals(com, stored.ComId);
        // The rating is compared as a double with a small tolerance.
        assertEquals(4.0, stored.Rate, 0.001);

        // Returning goes back through contacts first, then details, the reverse of opening order.
        for (ActivityController<?> back : Arrays.asList(contacts, details)) {
            RatingBar bar = (RatingBar) back.restart().resume().get().findViewById(R.id.ratingBar);
            waitFor(() -> bar.getRating() == 3f);
        }
    }

    /** Opens the screen and waits until it shows that rating. */
    static <T extends Activity> ActivityController<T> shown(Intent intent, float rating) throws Exception {
        // The controller has run setup, so the screen is created, started and resumed before its
        // rating bar is read.
        ActivityController<T> controller = controller(intent);
        RatingBar bar = (RatingBar) controller.get().findViewById(R.id.ratingBar);
        waitFor(() -> bar.getRating() == rating);
        return controller;
    }

    /** J13: the comments list names each commenter; a new comment is stored and listed. */
    @Test
    public void commentIsStoredAndListedWithTheCommentersName() throws Exception {
        String client = newClient("Yara", "yara@example.com");
        String other = newClient("Adel", "adel@example.com");
        String com = newCompany("Jisr", "jisr@example.com", 2, 1, 1);
        // UName carries the other client's Id, and %20 arrives as a space.
        call("AddComment?Id=" + com + "&UName=" + other + "&Comment=Quick%20work");

        ActivityController<Comments> list = controller(intent(Comments.class, "Id", client, "ComId", com));
        Comments comments = list.get();
        RecyclerView recy = (RecyclerView) comments.findViewById(R.id.recy);
        // The adapter is set only after the answer arrives, so both it and the single row are
        // awaited.
        waitFor(() -> recy.getAdapter() != null && recy.getChildCount() == 1);
        assertEquals("Adel", text(recy.getChildAt(0), R.id.Name));
        assertEquals("Quick work", text(recy.getChildAt(0), R.id.Comment));

        click(comments, R.id.AddComment);
        Intent add = next(comments);
        assertEquals(AddComment.class.getName(), add.getComponent().getClassName());
        // The list is stopped while the form is open so that resuming it later reloads.
        list.pause().stop();
        AddComment form = open(add);
        // The stored comment must equal this text exactly, so the ampersand has to survive the
        // request.
        type(form, R.id.EComment, "Clean & on time");
        click(form, R.id.btnAddComment);
        assertEquals(string(R.string.CommentAdded), toast());
        assertTrue(form.isFinishing());
        // Index 1 because the seeded comment is first in this class's fresh store.
        Store.Comment stored = backend.store().comments.get(1);
        assertEquals(client, stored.UserId);
        assertEquals(com, stored.ComId);
        assertEquals("Clean & on time", stored.Comment1);

        // The same activity is restarted, so the recy reference taken earlier still points at the
        // live list.
        list.restart().resume();
        waitFor(() -> recy.getAdapter().getItemCount() == 2 && recy.getChildCount() == 2);
        // The new row shows the commenter's registered name even though the store keeps the
        // UserId.
        assertEquals("Yara", text(recy.getChildAt(1), R.id.Name));
        assertEquals("Clean & on time", text(recy.getChildAt(1), R.id.Comment));
    }
}
