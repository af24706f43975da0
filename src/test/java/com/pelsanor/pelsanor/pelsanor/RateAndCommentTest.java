package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelsanor.backend.Store;

import org.junit.Test;

public class RateAndCommentTest extends ScreenTest {

    /** J12: the client's rating is stored and the company's details then show it. */
    @Test
    public void ratingIsStoredAndShownOnTheCompany() throws Exception {
        String client = newClient("Maha", "maha@example.com");
        String com = newCompany("Rukn", "rukn@example.com", 1, 1, 1);
        AddRate rate = start(AddRate.class, "Id", client, "ComId", com);
        ((RatingBar) rate.findViewById(R.id.Rating)).setRating(4);
        click(rate, R.id.AddRate);
        assertEquals(string(R.string.RateAdded), toast());
        assertTrue(rate.isFinishing());
        assertEquals(1, backend.store().ratings.size());
        Store.Rating stored = backend.store().ratings.get(0);
        assertEquals(client, stored.UserId);
        assertEquals(com, stored.ComId);
        assertEquals(4.0, stored.Rate, 0.001);

        CompanyDetails details = start(CompanyDetails.class, "Id", client, "ComId", com);
        RatingBar shown = (RatingBar) details.findViewById(R.id.ratingBar);
        waitFor(() -> shown.getRating() > 0);
        assertEquals(4f, shown.getRating(), 0.01f);
    }

    /** J13: the comments list names each commenter; a new comment is stored and listed. */
    @Test
    public void commentIsStoredAndListedWithTheCommentersName() throws Exception {
        String client = newClient("Yara", "yara@example.com");
        String other = newClient("Adel", "adel@example.com");
        String com = newCompany("Jisr", "jisr@example.com", 2, 1, 1);
        call("AddComment?Id=" + com + "&UName=" + other + "&Comment=Quick%20work");

        Comments comments = start(Comments.class, "Id", client, "ComId", com);
        RecyclerView recy = (RecyclerView) comments.findViewById(R.id.recy);
        waitFor(() -> recy.getAdapter() != null && recy.getChildCount() == 1);
        assertEquals("Adel", text(recy.getChildAt(0), R.id.Name));
        assertEquals("Quick work", text(recy.getChildAt(0), R.id.Comment));

        click(comments, R.id.AddComment);
        Intent add = next(comments);
        assertEquals(AddComment.class.getName(), add.getComponent().getClassName());
        AddComment form = start(AddComment.class, "Id", add.getStringExtra("Id"), "ComId", add.getStringExtra("ComId"));
        type(form, R.id.EComment, "Clean & on time");
        click(form, R.id.btnAddComment);
        assertEquals(string(R.string.CommentAdded), toast());
        assertTrue(form.isFinishing());
        Store.Comment stored = backend.store().comments.get(1);
        assertEquals(client, stored.UserId);
        assertEquals(com, stored.ComId);
        assertEquals("Clean & on time", stored.Comment1);

        Comments again = start(Comments.class, "Id", client, "ComId", com);
        RecyclerView listed = (RecyclerView) again.findViewById(R.id.recy);
        waitFor(() -> listed.getAdapter() != null && listed.getChildCount() == 2);
        assertEquals("Yara", text(listed.getChildAt(1), R.id.Name));
        assertEquals("Clean & on time", text(listed.getChildAt(1), R.id.Comment));
    }
}
