/*
 * Tests the company profile editor. It covers loading a registered company into the form, the
 * country, city, department and activity spinners, picking a location on the map, uploading a
 * logo, validation, and saving back to the backend store. A company is registered with every field
 * and EditCompany is opened and polled until all loaded values show. Edits are then saved and
 * checked on the stored account and on screens that read it. Real spinner selection is switched on
 * before each test and cleared after it.
 */
package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pelsanor.backend.Store;
import com.pelsanor.pelsanor.pelsanor.rest.CancelableCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class EditCompanyTest extends ScreenTest {
    /**
     * The department name that the companies made by registered() must show selected in the Dept
     * spinner.
     */
    private static final String DEPT_2 = "Interior design";

    /**
     * Robolectric's spinner calls onItemSelected on every setSelection, even to the same position,
     * where Android calls it only on a change; this switch gives Android's behaviour, which
     * EditCompany's country list relies on (each call reloads the cities).
     */
    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

    @After
    public void restoreSpinners() {
        System.clearProperty(REAL_SPINNER);
    }

    @Before
    public void freshState() {
        System.setProperty(REAL_SPINNER, "true");
        CancelableCallback.cancelAll();
    }

    /** A company registered with every field, as CompanyInformation sends it; in Jeddah, department 2. */
    static String registered(String name, String email) throws Exception {
        // Name and email go into the JSON unescaped, so they must contain no quote or backslash.
        // The reply must be a JSON object with an Id, or getString throws JSONException.
        String answer = call("CompanyRegister", "{\"Name\":\"" + name + "\",\"NameAr\":\"" + name
                + "\",\"Email\":\"" + email + "\",\"Phone\":\"2\",\"Password\":\"secret\",\"Country\":\"1\","
                + "\"City\":\"2\",\"CommercialActivitie\":\"1\",\"DeptId\":\"2\",\"LegalForm\":\"LLC\","
                + "\"Fax\":\"3\",\"EstablishmentDate\":\"2001\",\"FinishedProjectNumber\":\"7\","
                + "\"CurrentProjectNumber\":\"2\",\"Manager\":\"Omar\"}");
        return new JSONObject(answer).getString("Id");
    }

    static String selected(EditCompany edit, int spinner) {
        Object item = ((Spinner) edit.findViewById(spinner)).getSelectedItem();
        // An empty string when nothing is selected keeps the waitFor conditions free of a
        // NullPointerException while the spinners are still empty.
        return item == null ? "" : item.toString();
    }

    static String field(EditCompany edit, int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    /**
     * Opens EditCompany as CompanyHome does and waits until the company's data fills the form. The
     * screen loads the cities again when the company's country is selected (then only that
     * country's: the "City" header, Riyadh and Jeddah), and selects the company's city in them.
     */
    static EditCompany opened(String id) throws Exception {
        return opened(start(EditCompany.class, "Id", id, "Paied", "Not"));
    }

    static EditCompany opened(EditCompany edit) throws Exception {
        Spinner city = (Spinner) edit.findViewById(R.id.City);
        // All conditions must hold at once: three cities, Jeddah and DEPT_2 selected, an activity
        // past the first entry, and the Manager that registered() sent. A form that is only partly
        // loaded does not pass.
        waitFor(() -> city.getAdapter() != null && city.getAdapter().getCount() == 3
                && selected(edit, R.id.City).equals("Jeddah") && selected(edit, R.id.Dept).equals(DEPT_2)
                && ((Spinner) edit.findViewById(R.id.CommercialActivitie)).getSelectedItemPosition() > 0
                && field(edit, R.id.Manager).equals("Omar"));
        return edit;
    }

    static SupportMapFragment mapOf(MapsActivity maps) {
        return (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /** Taps the map's view at that fraction of its width and height. */
    static void tap(MapsActivity maps, float x, float y) {
        View view = mapOf(maps).getView();
        // A view not yet laid out has zero size and would put every tap at 0,0, so the tap fails
        // here instead.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        long now = SystemClock.uptimeMillis();
        // Fractions become pixels: on a 400 by 800 view, 0.5 and 0.25 give 200 and 200.
        float px = view.getWidth() * x;
        float py = view.getHeight() * y;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
    }

    static List<Marker> markers(MapsActivity maps) {
        // A one-slot array lets the lambda store the map. It is read right after getMapAsync, so
        // the callback must run during that call, or map[0] stays null and getMarkers throws.
        GoogleMap[] map = new GoogleMap[1];
        mapOf(maps).getMapAsync(m -> map[0] = m);
        return map[0].getMarkers();
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void editCompanyFillsTheFormAndStoresChanges() throws Exception {
        grantLocation();
        String id = registered("Fixers", "fixers@edit.example");
        EditCompany edit = opened(id);
        assertEquals("Fixers", field(edit, R.id.Name));
        assertEquals("secret", field(edit, R.id.cPassword));
        assertEquals("Saudi Arabia", selected(edit, R.id.Country));

        click(edit, R.id.ToMap);
        // The map is started for a result, so its intent comes from the shadow's for-result record
        // rather than from next.
        IntentForResult toMap = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MapsActivity.class.getName(), toMap.intent.getComponent().getClassName());
        MapsActivity maps = open(toMap.intent);
        tap(maps, 0.5f, 0.25f);
        click(maps, R.id.btnfirstregister);
        // Hands the map's result code and intent back to EditCompany as a return from the map
        // would. This fills in the location that is saved below.
        shadowOf(edit).receiveResult(toMap.intent, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());

        // The logo is picked and uploaded through AddWorkTest's helpers, and the save then stores
        // it as ../Images/logo.jpg.
        AddWorkTest.gallery(edit, "logo.jpg", "logo bytes");
        AddWorkTest.uploaded("logo.jpg", "logo bytes");

        type(edit, R.id.Description, "Roofs and walls");
        type(edit, R.id.Phone, "555");
        click(edit, R.id.btnregister);
        assertEquals(string(R.string.InformationUpdated), toast());
        Intent home = next(edit);
        assertEquals(CompanyHome.class.getName(), home.getComponent().getClassName());
        assertEquals(id, home.getStringExtra("Id"));
        assertEquals("Not", home.getStringExtra("Paied"));

        Store.Account company = backend.store().account(id);
        assertEquals("Roofs and walls", company.Description);
        assertEquals("555", company.Phone);
        assertEquals("2", company.CityId);
        assertEquals("2", company.DeptId);
        assertEquals("45.0", company.Langitude);
        assertEquals("0.0", company.Longtude);
        assertEquals("../Images/logo.jpg", company.Image);

        // Again from the home: another country and city; what was typed and the location stay.
        CompanyHome back = open(home);
        // Reopened through CompanyHome's edit button, so the form loads what the first save
        // stored.
        EditCompany again = opened(open(CompanyHomeTest.pick(back, R.id.btnaedit)));
        assertEquals("Saudi Arabia", selected(again, R.id.Country));
        type(again, R.id.Manager, "Lina");
        ((Spinner) again.findViewById(R.id.Country)).setSelection(2);
        Spinner city = (Spinner) again.findViewById(R.id.City);
        waitFor(() -> "Cairo".equals(city.getAdapter().getItem(1)));
        city.setSelection(1);
        // A fixed second of waiting lets any late city reload run, so the checks below see whether
        // the chosen country and city survive it.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals("Egypt", selected(again, R.id.Country));
        assertEquals("Cairo", selected(again, R.id.City));
        assertEquals("Lina", field(again, R.id.Manager));
        // Clears the first save's toast, so the next assertion can only pass on the second save's
        // toast.
        ShadowToast.reset();
        click(again, R.id.btnregister);
        assertEquals(string(R.string.InformationUpdated), toast());
        // company is the account object read after the first save. These checks expect the second
        // save to change that same object.
        assertEquals("2", company.CountryId);
        assertEquals("3", company.CityId);
        assertEquals("Lina", company.Manager);
        assertEquals("45.0", company.Langitude);
        assertEquals("0.0", company.Longtude);

        // The company opens its own contacts (ComId equals Id), so the map button uses the stored
        // location.
        CompanyContacts contacts = start(CompanyContacts.class, "Id", id, "ComId", id);
        waitFor(() -> text(contacts.getWindow().getDecorView(), R.id.Phone).contains("555"));
        click(contacts, R.id.ToMap);
        assertEquals("http://maps.google.com/maps?daddr=45.0,0.0", next(contacts).getDataString());
    }

    @Test
    public void anEmptyFieldOrAPasswordMismatchIsRefused() throws Exception {
        String id = registered("Careful", "careful@edit.example");
        EditCompany edit = opened(id);

        // Each empty field is tried alone and then restored, with toasts cleared, so each refusal
        // comes from that field only.
        type(edit, R.id.Manager, "");
        click(edit, R.id.btnregister);
        assertEquals(string(R.string.PleaseCompleteDate), toast());
        type(edit, R.id.Manager, "Omar");
        ShadowToast.reset();

        type(edit, R.id.Email, "");
        click(edit, R.id.btnregister);
        assertEquals(string(R.string.PleaseCompleteDate), toast());
        type(edit, R.id.Email, "careful@edit.example");
        ShadowToast.reset();

        // Password changes while cPassword still holds secret, so the pair no longer matches. The
        // description typed with it must not reach the store, which stays empty because
        // registered() sends none.
        type(edit, R.id.Password, "changed");
        type(edit, R.id.Description, "Never stored");
        click(edit, R.id.btnregister);
        assertEquals(string(R.string.PasswordConfirmationNotValid), toast());

        assertFalse(edit.isFinishing());
        assertEquals("secret", backend.store().account(id).Password);
        assertEquals("", backend.store().account(id).Description);

        // Saved before the lists could load, the form is refused as incomplete.
        offline(() -> {
            ShadowToast.reset();
            EditCompany unloaded = start(EditCompany.class, "Id", id);
            assertEquals(string(R.string.NoInternet), toast());
            assertEquals(string(R.string.PleaseCompleteDate), RegisterTest.refused(unloaded));
        });
    }

    /** The first visit: the screen asks for the location, and the map works once it is granted. */
    @Test
    public void aTapOnTheMapPlacesOneMarkerAndTheButtonReturnsIt() throws Exception {
        MapsActivity maps = start(MapsActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(maps).getLastRequestedPermission();
        // MapsActivity asks with request code 10 and also returns result code 10.
        assertEquals(10, asked.requestCode);
        grantLocation();
        // Robolectric records the permission request but does not answer it, so the grant is
        // delivered by calling onRequestPermissionsResult directly.
        maps.onRequestPermissionsResult(10, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        tap(maps, 0.5f, 0.5f);
        tap(maps, 0.75f, 0.25f);
        // Two taps must leave a single marker, at the 45.0, 90.0 asserted next.
        List<Marker> markers = markers(maps);
        assertEquals(1, markers.size());
        assertEquals(45.0, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(90.0, markers.get(0).getPosition().longitude, 1e-9);

        click(maps, R.id.btnfirstregister);
        assertTrue(maps.isFinishing());
        assertEquals(10, shadowOf(maps).getResultCode());
        // Coordinates come back as strings in the Lan and Lon extras.
        assertEquals("45.0", shadowOf(maps).getResultIntent().getStringExtra("Lan"));
        assertEquals("90.0", shadowOf(maps).getResultIntent().getStringExtra("Lon"));
    }

    /** An approved company goes back to CompanyHome after saving: its Approved gate must stay open. */
    @Test
    public void anApprovedCompanyIsStillApprovedAfterEditing() throws Exception {
        String id = registered("Trusted", "trusted@edit.example");
        // Approved is set both in the store and as the CompanyHome extra.
        backend.store().account(id).Approved = "Yes";
        CompanyHome home = start(CompanyHome.class, "Id", id, "Paied", "Not", "Approved", "Yes");
        EditCompany edit = opened(open(CompanyHomeTest.pick(home, R.id.btnaedit)));
        click(edit, R.id.btnregister);
        assertEquals(string(R.string.InformationUpdated), toast());
        ShadowToast.reset();

        CompanyHome again = open(next(edit));
        Intent started = CompanyHomeTest.pick(again, R.id.btnaddproject);
        // When nothing is started, the latest toast is compared instead, so a failure shows
        // CompanyHome's message rather than a null.
        assertEquals(AddProject.class.getName(),
                started == null ? ShadowToast.getTextOfLatestToast() : started.getComponent().getClassName());
    }
}
