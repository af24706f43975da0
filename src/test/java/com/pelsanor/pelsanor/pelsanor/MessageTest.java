/*
 * Tests messaging between a client and a company. The client writes from the company's contacts,
 * the company reads the message in its inbox and replies, and the client reads the reply and can
 * write again. Each inbox must hold exactly one row naming the other side. Each send must end with
 * the form closing and one MessageSend toast.
 */
package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends ScreenTest {

    /** Waits for an inbox's single row and checks the sender's name and the text in it. */
    static View onlyRow(Activity inbox, String name, String message) throws Exception {
        RecyclerView rows = (RecyclerView) inbox.findViewById(R.id.recy);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        // The wait needs only one laid-out row, but the adapter must hold exactly one message.
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals(name, ((TextView) row.findViewById(R.id.Name)).getText().toString());
        assertEquals(message, ((TextView) row.findViewById(R.id.Comment)).getText().toString());
        return row;
    }

    /** Types the text on a message form, sends it, and waits for MessageSend and the form to close. */
    static void send(Activity form, String text) throws Exception {
        type(form, R.id.EMess, text);
        // Counting toasts before the click proves exactly one new toast appears, so an older
        // MessageSend cannot pass the check.
        int toasts = ShadowToast.shownToastCount();
        click(form, R.id.btnsend);
        waitFor(form::isFinishing);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(string(R.string.MessageSend), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clientAndCompanyExchangeMessages() throws Exception {
        String client = newClient("Mona", "mona@example.com");
        String company = newCompany("Builders", "builders@example.com", 1, 1, 1);

        CompanyContacts contacts = start(CompanyContacts.class, "Id", client, "ComId", company);
        click(contacts, R.id.Appointment);
        Intent toCompany = next(contacts);
        assertEquals(client, toCompany.getStringExtra("Id"));
        assertEquals(company, toCompany.getStringExtra("ComId"));
        send(open(toCompany), "When can you start?");

        Activity companyInbox = start(CompanyMessage.class, "Id", company);
        onlyRow(companyInbox, "Mona", "When can you start?").performClick();
        Intent reply = next(companyInbox);
        assertEquals(company, reply.getStringExtra("Id"));
        // The company's reply form gets the client as ClientId, not as ComId.
        assertEquals(client, reply.getStringExtra("ClientId"));
        // The ampersand is in the text so that the client's inbox must show the reply with it
        // whole.
        send(open(reply), "Next week & on time");

        Activity clientInbox = start(ClientMessage.class, "Id", client);
        onlyRow(clientInbox, "Builders", "Next week & on time").performClick();
        Intent again = shadowOf(clientInbox).getNextStartedActivity();
        assertEquals(FromClientMessage.class.getName(), again.getComponent().getClassName());
        assertEquals(client, again.getStringExtra("Id"));
        assertEquals(company, again.getStringExtra("ComId"));
    }
}
