/*
 * Tests client and company sign-up against the backend: filling and submitting the forms, the
 * checks that refuse a bad form, and the accounts created. clientForm, companyForm and
 * informationForm wait for each spinner to load from the backend before choosing, because choosing
 * a country reloads the city list. Company sign-up spans two screens: CompanyRegister passes its
 * fields as extras to CompanyInformation, whose submit creates the account. refused reads the
 * toast a click shows at once, for checks that run before any request is sent.
 */
package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.pelsanor.backend.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends ScreenTest {

    static Spinner spinner(Activity screen, int id) {
        return (Spinner) screen.findViewById(id);
    }

    static void waitForList(Activity screen, int id, int rows) throws Exception {
        // Both the adapter and its exact row count are awaited; for example, the city list is
        // awaited at three rows after a country is picked.
        waitFor(() -> spinner(screen, id).getAdapter() != null && spinner(screen, id).getAdapter().getCount() == rows);
    }

    /** Clicks the form's button and gives the toast it shows at once. */
    static String refused(Activity form) {
        // Reset first so a toast from an earlier step can't be mistaken for this click's. The
        // toast is read without waiting, so this only suits answers given on the click itself.
        ShadowToast.reset();
        click(form, R.id.btnregister);
        return ShadowToast.getTextOfLatestToast();
    }

    /** ClientRegister with its lists loaded, Egypt / Cairo / Own money / Apartment block chosen. */
    static ClientRegister clientForm(String email, String password, String confirm) throws Exception {
        ClientRegister form = start(ClientRegister.class);
        waitForList(form, R.id.Funding, 3);
        waitForList(form, R.id.Bulding, 3);
        // The city spinner must have a list before a country is picked; waitForList then waits for
        // that country's three cities.
        waitFor(() -> spinner(form, R.id.City).getAdapter() != null);
        // Positions are not the stored ids: country position 2 is stored as "2", but city position
        // 1 is stored as "3", so ids come from the loaded list data.
        spinner(form, R.id.Country).setSelection(2);
        waitForList(form, R.id.City, 3);
        // Confirms that position 1 is the expected city before relying on it.
        assertEquals("Cairo", spinner(form, R.id.City).getItemAtPosition(1));
        spinner(form, R.id.City).setSelection(1);
        spinner(form, R.id.Funding).setSelection(1);
        spinner(form, R.id.Bulding).setSelection(2);
        type(form, R.id.Name, "Nour");
        type(form, R.id.Address, "Nile St");
        type(form, R.id.Email, email);
        type(form, R.id.Phone, "0100");
        type(form, R.id.Password, password);
        type(form, R.id.cPassword, confirm);
        return form;
    }

    /** CompanyRegister filled in, Saudi Arabia / Jeddah chosen. */
    static CompanyRegister companyForm(String email, String password, String confirm) throws Exception {
        CompanyRegister form = start(CompanyRegister.class);
        waitFor(() -> spinner(form, R.id.City).getAdapter() != null);
        spinner(form, R.id.Country).setSelection(1);
        waitForList(form, R.id.City, 3);
        spinner(form, R.id.City).setSelection(2);
        type(form, R.id.Name, "Hala Build");
        type(form, R.id.NameAr, "هلا");
        type(form, R.id.Email, email);
        type(form, R.id.Phone, "0500");
        type(form, R.id.Password, password);
        type(form, R.id.cPassword, confirm);
        return form;
    }

    /** CompanyInformation as CompanyRegister opens it, lists loaded, Engineering offices / Trading chosen. */
    static CompanyInformation informationForm(Intent fromRegister) throws Exception {
        assertEquals(CompanyInformation.class.getName(), fromRegister.getComponent().getClassName());
        CompanyInformation form = open(fromRegister);
        waitForList(form, R.id.Dept, 5);
        waitForList(form, R.id.CommercialActivitie, 3);
        // Submitting before anything is chosen must be refused at once; this check runs on each
        // use of the form.
        assertEquals(string(R.string.PleaseCompleteDate), refused(form));
        spinner(form, R.id.Dept).setSelection(3);
        spinner(form, R.id.CommercialActivitie).setSelection(2);
        type(form, R.id.LegalForm, "LLC");
        type(form, R.id.Fax, "0501");
        type(form, R.id.EstablishmentDate, "2010");
        type(form, R.id.FinishedProjectNumber, "12");
        type(form, R.id.CurrentProjectNumber, "3");
        type(form, R.id.Manager, "Hala");
        return form;
    }

    @Test
    public void clientRegistersAndCanSignIn() throws Exception {
        ClientRegister form = clientForm("nour@reg.test", "pw1", "pw1");
        click(form, R.id.btnregister);
        Intent home = next(form);
        assertEquals(ClientHome.class.getName(), home.getComponent().getClassName());
        String id = home.getStringExtra("Id");
        Store.Account account = backend.store().account(id);
        assertEquals("Client", account.Type);
        assertEquals("nour@reg.test", account.Email);
        // The stored values are the list ids of the chosen entries, as explained at the client
        // form's selections.
        assertEquals("2", account.CountryId);
        assertEquals("3", account.CityId);
        assertEquals("1", account.Funding);
        assertEquals("2", account.Build);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Login login = start(Login.class);
        type(login, R.id.txtUserName, "nour@reg.test");
        type(login, R.id.txtPassword, "pw1");
        click(login, R.id.btnsignin);
        // Signing in with the new email and password must open the same account Id that
        // registration returned.
        Intent signedIn = next(login);
        assertEquals(ClientHome.class.getName(), signedIn.getComponent().getClassName());
        assertEquals(id, signedIn.getStringExtra("Id"));
    }

    @Test
    public void clientFormIsCheckedAndATakenEmailRefused() throws Exception {
        newClient("Taken", "taken@reg.test");
        // The account count is noted so that the end of the test can show a refused registration
        // added nothing.
        int accounts = backend.store().accounts.size();
        ClientRegister form = clientForm("taken@reg.test", "pw1", "pw2");
        // With a mismatched confirmation and all fields filled, the password check is reported.
        assertEquals(string(R.string.PasswordConfirmationNotValid), refused(form));
        type(form, R.id.cPassword, "pw1");
        type(form, R.id.Phone, "");
        // Once the passwords match, the emptied phone triggers the completeness check.
        assertEquals(string(R.string.PleaseCompleteDate), refused(form));
        type(form, R.id.Phone, "0100");
        ShadowToast.reset();
        // A valid form reaches the backend, and the taken-email answer comes back later, so
        // toast() waits instead of refused.
        click(form, R.id.btnregister);
        assertEquals(string(R.string.EmailExist), toast());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(accounts, backend.store().accounts.size());
    }

    @Test
    public void registeringWithNoListsAsksToCompleteTheData() throws Exception {
        // With the backend stopped, the spinners never load and each screen shows NoInternet.
        // Every text field is filled, so only the empty lists can make the form incomplete.
        offline(() -> {
            CompanyRegister company = start(CompanyRegister.class);
            assertEquals(string(R.string.NoInternet), toast());
            for (int id : new int[] {R.id.Name, R.id.NameAr, R.id.Email, R.id.Phone, R.id.Password, R.id.cPassword}) {
                type(company, id, "x");
            }
            assertEquals(string(R.string.PleaseCompleteDate), refused(company));
            // Cleared so the client screen's NoInternet toast is read rather than the company's.
            ShadowToast.reset();

            ClientRegister client = start(ClientRegister.class);
            assertEquals(string(R.string.NoInternet), toast());
            for (int id : new int[] {R.id.Name, R.id.Address, R.id.Email, R.id.Phone, R.id.Password, R.id.cPassword}) {
                type(client, id, "x");
            }
            assertEquals(string(R.string.PleaseCompleteDate), refused(client));
        });
    }

    @Test
    public void companyRegistersThroughBothForms() throws Exception {
        CompanyRegister form = companyForm("hala@reg.test", "pw1", "pw1");
        click(form, R.id.btnregister);
        Intent information = next(form);
        assertEquals("Hala Build", information.getStringExtra("Name"));
        // Country position 1 and city position 2 pass on as "1" and "2".
        assertEquals("1", information.getStringExtra("Country"));
        assertEquals("2", information.getStringExtra("City"));
        CompanyInformation second = informationForm(information);
        click(second, R.id.btnregister);
        Intent home = next(second);
        assertEquals(CompanyHome.class.getName(), home.getComponent().getClassName());
        Store.Account account = backend.store().account(home.getStringExtra("Id"));
        assertEquals("Company", account.Type);
        assertEquals("hala@reg.test", account.Email);
        // The password is stored exactly as typed.
        assertEquals("pw1", account.Password);
        assertEquals("هلا", account.NameAr);
        assertEquals("1", account.CountryId);
        assertEquals("2", account.CityId);
        // Dept and activity come from informationForm's positions 3 and 2.
        assertEquals("3", account.DeptId);
        assertEquals("2", account.CommercialActivitieId);
    }

    @Test
    public void companyFormsAreCheckedAndATakenEmailRefused() throws Exception {
        newCompany("Taken", "takenco@reg.test", 1, 1, 1);
        int accounts = backend.store().accounts.size();
        CompanyRegister form = companyForm("takenco@reg.test", "pw1", "pw2");
        assertEquals(string(R.string.PasswordConfirmationNotValid), refused(form));
        type(form, R.id.cPassword, "pw1");
        type(form, R.id.NameAr, "");
        assertEquals(string(R.string.PleaseCompleteDate), refused(form));
        // A refused first form opens no second screen.
        assertNull(shadowOf(form).getNextStartedActivity());
        type(form, R.id.NameAr, "هلا");
        click(form, R.id.btnregister);
        // A taken email still passes the first screen; it is refused only when the second screen
        // submits.
        CompanyInformation second = informationForm(next(form));
        ShadowToast.reset();
        click(second, R.id.btnregister);
        assertEquals(string(R.string.EmailExist), toast());
        assertNull(shadowOf(second).getNextStartedActivity());
        // The refused second submit added no account.
        assertEquals(accounts, backend.store().accounts.size());
    }
}
