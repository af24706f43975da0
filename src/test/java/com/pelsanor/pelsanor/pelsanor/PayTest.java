/*
 * Exercises the payment screens reached from PaymentMethods, for both a client and a company
 * account, against the backend started on port 80. method opens PaymentMethods with Id and Type,
 * clicks one button, checks that the Id and Type are passed on, and opens the next screen.
 * cardDeclined and remitted build on method. Both assert that the account is still "Not" paid
 * afterwards, so a test can run a declined card and then a remittance on the same account.
 */
package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelsanor.backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class PayTest extends ScreenTest {

    /**
     * The four card inputs in the order they are filled; cardDeclined puts "12" in each, and
     * cardFormAsksForEachEmptyField empties one at a time.
     */
    static final int[] CARD_FIELDS = {R.id.CardNumber, R.id.Month, R.id.Year, R.id.CVV};

    /** PaymentMethods as a home starts it, then the button's screen, checked for its extras. */
    static Activity method(int button, Class<?> screen, String id, String type, String... extras) throws Exception {
        // Extras go after Id and Type and must come in name, value pairs; for example ("Approved",
        // "Yes") yields Id, id, Type, type, Approved, Yes.
        PaymentMethods methods = start(PaymentMethods.class, concat(new String[] {"Id", id, "Type", type}, extras));
        click(methods, button);
        // next polls until the click has started another activity, so the button's handler may
        // start it asynchronously.
        Intent next = next(methods);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("Id"));
        assertEquals(type, next.getStringExtra("Type"));
        // The screen is built from the very intent just checked, so it receives exactly those
        // extras.
        return open(next);
    }

    static String[] concat(String[] a, String[] b) {
        // copyOf gives an array of the full combined length with a's entries first and nulls
        // after, which arraycopy then overwrites with b.
        String[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** Pays by card: the billing stand-in declines, the account stays unpaid. */
    static void cardDeclined(String id, String type, String... extras) throws Exception {
        Activity payment = method(R.id.btnvisa, Payment.class, id, type, extras);
        // Filling every field lets the form pass its completeness check and send a request, so the
        // decline comes from the backend's answer.
        for (int field : CARD_FIELDS) {
            type(payment, field, "12");
        }
        click(payment, R.id.btnsearch);
        // waitFor idles the main looper until the error toast is the latest one, failing after its
        // ten-second limit.
        waitFor(() -> string(R.string.ErrorInPayment).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, payment.findViewById(R.id.progressbar).getVisibility());
        assertEquals("Not", backend.store().account(id).Paied);
        // A decline writes no "Paied" value into the "Pre" preferences.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("Pre", 0).getString("Paied", null));
        assertNull(shadowOf(payment).getNextStartedActivity());
    }

    /** Sends a remittance number: recorded for the account, which stays unpaid; THankyou, home opens. */
    static Intent remitted(String id, String type, String number, String... extras) throws Exception {
        Activity remittance = method(R.id.btnremittance, Remittance.class, id, type, extras);
        type(remittance, R.id.RemitanceNum, number);
        click(remittance, R.id.btnsend);
        Intent home = next(remittance);
        assertEquals(string(R.string.THankyou), toast());
        // The last remittance is taken as this one, which holds only if nothing else records a
        // remittance between the send and this check.
        Store.Remittance recorded = backend.store().remittances.get(backend.store().remittances.size() - 1);
        assertEquals(id, recorded.AccountId);
        assertEquals(type, recorded.Type);
        assertEquals(number, recorded.Value);
        assertEquals("Not", backend.store().account(id).Paied);
        assertEquals(id, home.getStringExtra("Id"));
        assertNull(home.getStringExtra("Paied"));
        return home;
    }

    @Test
    public void clientPaysByCardOrRemittance() throws Exception {
        String client = newClient("Payer", "payer@example.com");
        cardDeclined(client, "Client");
        // Reusing the client works because the declined card left it unpaid.
        Intent home = remitted(client, "Client", "TR-778");
        assertEquals(ClientHome.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void cardFormAsksForEachEmptyField() throws Exception {
        Activity payment = method(R.id.btnvisa, Payment.class, newClient("Blank", "blank@example.com"), "Client");
        // Each pass empties exactly one field and fills the other three, so each field on its own
        // must block sending.
        for (int empty : CARD_FIELDS) {
            for (int field : CARD_FIELDS) {
                type(payment, field, field == empty ? "" : "12");
            }
            // Cleared so the assertion reads this click's toast, not one left from an earlier
            // pass.
            ShadowToast.reset();
            click(payment, R.id.btnsearch);
            // The check answers at once; a sent request would leave the progress bar showing.
            assertEquals(string(R.string.PleaseCompleteDate), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, payment.findViewById(R.id.progressbar).getVisibility());
        }
    }

    @Test
    public void companyPaymentsLeaveItUnpaid() throws Exception {
        String company = newCompany("Payco", "payco@example.com", 1, 1, 1);
        // The company's "Approved" extra is passed through PaymentMethods; the home opened after
        // the remittance must still carry it.
        cardDeclined(company, "Company", "Approved", "Yes");
        Intent home = remitted(company, "Company", "CO-42", "Approved", "Yes");
        assertEquals(CompanyHome.class.getName(), home.getComponent().getClassName());
        assertEquals("Yes", home.getStringExtra("Approved"));
    }
}
