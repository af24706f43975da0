package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.pelsanor.backend.Store;
import com.pelsanor.pelsanor.pelsanor.rest.CancelableCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AddWorkTest extends ScreenTest {

    /**
     * The host's media scanner, which Robolectric lacks: for an app targeting SDK 28, Android hands
     * a camera intent's file Uri to it (Intent.maybeConvertFileToContentUri); it answers with the
     * file's own Uri, so the camera writes into the file the screen named.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Ignores the method name and extras: whatever is asked, arg is read as a file path and
         * handed back as a file Uri under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The other provider methods do nothing: onCreate reports success and the rest return null
         * or zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A picker that hands out content Uris with no file path, as cloud pickers do. */
    public static class CloudPicker extends MediaScanner {
        /**
         * Answers every query with one row whose DATA column is null, so looking up the picked
         * item's file path finds none; the design test shows the screen then reports the upload as
         * failed.
         */
        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            rows.addRow(new Object[] {null});
            return rows;
        }
    }

    @Before
    public void freshScreens() {
        // MediaScanner is registered under the media authority so the camera intent's file Uri can
        // be converted; CloudPicker takes the authority of the content Uri that the design test
        // picks.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(CloudPicker.class, "photos.example");
        // Empties the list of callbacks still counted as running from an earlier test, so
        // runningProcess starts false in the back-and-cancel test.
        CancelableCallback.cancelAll();
    }

    /**
     * Overwrites the file with the UTF-8 bytes of content; uploaded compares against the same
     * encoding.
     */
    static void write(File file, String content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Plays the camera: taps the camera button, writes the photo where asked, returns RESULT_OK. */
    static String camera(Activity screen, String content) throws Exception {
        // A null controller sends the result to the same screen instance.
        return camera(screen, content, null);
    }

    /** As camera; given the screen's controller, the screen is recreated while the camera is open. */
    static String camera(Activity screen, String content, ActivityController<?> recreated) throws Exception {
        // The photo button must ask for the capture action with request code 1; pick expects code
        // 2 for the gallery.
        click(screen, R.id.btnPhoto);
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        assertEquals(1, asked.requestCode);
        // The output file comes from EXTRA_OUTPUT and must sit in a folder named Pictures, which
        // is the folder btnUploadZip zips.
        File photo = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals("Pictures", photo.getParentFile().getName());
        // The bytes are written before any result arrives, as a camera would save its shot before
        // returning.
        write(photo, content);
        if (recreated == null) {
            shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);
        } else {
            // recreate() builds a new instance and the result goes to that one, so the screen must
            // have kept the photo's path across recreation to upload the right file.
            shadowOf(recreated.recreate().get()).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, null);
        }
        // The file name is both the key under which the backend keeps the upload and the tail of
        // the stored photo path.
        return photo.getName();
    }

    /** Plays the gallery: taps the gallery button and picks a file of that name. */
    static void gallery(Activity screen, String name, String content) throws Exception {
        // The picked file is written to the app's cache dir and handed over as a file Uri.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        write(photo, content);
        pick(screen, Uri.fromFile(photo));
    }

    /** Taps the gallery button and picks that Uri. */
    static void pick(Activity screen, Uri picked) {
        click(screen, R.id.btnsPhoto);
        IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        assertEquals(2, asked.requestCode);
        // The result Intent's data carries the picked Uri, which is how a picker returns its
        // choice.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Waits for the upload's own toast and checks the stand-in holds the file. */
    static void uploaded(String name, String content) throws Exception {
        // The toast is read first; the reset then makes the next check see only later toasts.
        assertEquals("Upload successfully", toast());
        ShadowToast.reset();
        // Compares the exact bytes that write produced with what the backend received under that
        // file name.
        assertArrayEquals(content.getBytes(StandardCharsets.UTF_8), backend.store().uploads.get(name));
    }

    /**
     * Returns the first work whose Name equals name, or null when none does; the empty-field test
     * uses the null to prove nothing was stored.
     */
    static Store.Work stored(List<Store.Work> works, String name) {
        for (Store.Work work : works) {
            if (work.Name.equals(name)) {
                return work;
            }
        }
        return null;
    }

    /**
     * Lists the entry names of an in-memory zip in archive order, so the folder prefix of each
     * entry can be checked.
     */
    static List<String> entries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        return names;
    }

    @Test
    public void addProjectUploadsPhotosAndZipAndListsIt() throws Exception {
        String company = newCompany("Masons", "masons@add.example", 1, 1, 1);
        AddProject add = start(AddProject.class, "Id", company);

        // Camera first, then gallery: each upload is checked before the next starts, because
        // uploaded resets the toasts.
        String shot = camera(add, "camera bytes");
        uploaded(shot, "camera bytes");
        gallery(add, "garden.jpg", "gallery bytes");
        uploaded("garden.jpg", "gallery bytes");

        // The whole Pictures folder is sent as Pictures.zip, with entries prefixed by the folder
        // name, so the camera shot appears as Pictures/<shot>.
        click(add, R.id.btnUploadZip);
        assertEquals("Upload successfully", toast());
        ShadowToast.reset();
        assertTrue(entries(backend.store().uploads.get("Pictures.zip")).contains("Pictures/" + shot));

        type(add, R.id.Name, "Tower");
        type(add, R.id.NameAr, "Burj");
        type(add, R.id.Price, "5000");
        type(add, R.id.Description, "Ten floors");
        // All four fields are filled; leaving Price empty blocks the save, as
        // anEmptyFieldIsRefused shows.
        click(add, R.id.btnaddproj);
        assertEquals(string(R.string.ProjectAdded), toast());
        ShadowToast.reset();
        assertTrue(add.isFinishing());
        Store.Work project = stored(backend.store().projects, "Tower");
        assertEquals(company, project.ComId);
        assertEquals("5000", project.Price);
        assertEquals("Ten floors", project.Description);
        // Photos fill the slots in upload order, the camera shot first and the gallery file
        // second; the unused third slot is an empty string, not null.
        assertEquals("../Images/" + shot, project.Photo1);
        assertEquals("../Images/garden.jpg", project.Photo2);
        assertEquals("", project.Photo3);

        // A second project in the same run, opened from the home's drawer, gets its own photos.
        backend.store().account(company).Approved = "Yes";
        // Approval is set both in the stored account and in the extras the home reads, so the
        // add-project item is not refused.
        CompanyHome home = start(CompanyHome.class, "Id", company, "Paied", "Not", "Approved", "Yes");
        // The second AddProject is reached through the home's btnaddproject item rather than
        // started directly.
        AddProject second = open(CompanyHomeTest.pick(home, R.id.btnaddproject));
        gallery(second, "porch.jpg", "porch bytes");
        uploaded("porch.jpg", "porch bytes");
        type(second, R.id.Name, "Villa");
        type(second, R.id.NameAr, "Fila");
        type(second, R.id.Price, "900");
        type(second, R.id.Description, "Two floors");
        click(second, R.id.btnaddproj);
        assertEquals(string(R.string.ProjectAdded), toast());
        assertEquals("../Images/porch.jpg", stored(backend.store().projects, "Villa").Photo1);
        // Photo2 is empty, which shows that the first project's photos did not carry over into
        // this screen.
        assertEquals("", stored(backend.store().projects, "Villa").Photo2);

        Projects list = start(Projects.class, "Id", company, "ComId", company);
        // Both of this company's projects are listed, in the order they were added.
        RecyclerView rows = ProjectsTest.rows(list, 2);
        assertEquals("Tower", text(rows.getChildAt(0), R.id.name));
        assertEquals("Villa", text(rows.getChildAt(1), R.id.name));
    }

    @Test
    public void addChartStoresItWithItsPhotoAndListsIt() throws Exception {
        String company = newCompany("Drafters", "drafters@add.example", 2, 1, 1);
        // A controller is built instead of a started screen, so that camera can recreate the
        // screen while the photo is being taken.
        ActivityController<AddChart> screen = controller(intent(AddChart.class, "Id", company, "ComId", company));
        // Recreated while the camera is open, the screen still uploads the photo where it was taken.
        String shot = camera(screen.get(), "chart bytes", screen);
        uploaded(shot, "chart bytes");
        // screen.get() now returns the recreated instance, and the fields are typed into it.
        AddChart add = screen.get();
        type(add, R.id.Name, "Site plan");
        type(add, R.id.NameAr, "Mukhattat");
        click(add, R.id.btnaddproj);
        assertEquals(string(R.string.Added), toast());
        assertEquals("../Images/" + shot, stored(backend.store().charts, "Site plan").Photo1);

        Charts list = start(Charts.class, "ComId", company);
        assertEquals("Site plan", ProjectsTest.text(ProjectsTest.rows(list, 1).getChildAt(0), R.id.Name));
    }

    @Test
    public void addDesignStoresItWithItsPhotoAndListsIt() throws Exception {
        String company = newCompany("Stylists", "stylists@add.example", 3, 1, 1);
        AddDesign add = start(AddDesign.class, "Id", company, "ComId", company);
        gallery(add, "hall.jpg", "design bytes");
        uploaded("hall.jpg", "design bytes");
        // A picked photo with no file path is not uploaded, and the screen says so.
        pick(add, Uri.parse("content://photos.example/7"));
        // The failed pick only shows a toast; the earlier gallery photo stays in Photo1, as
        // checked below.
        assertEquals("Upload failed", toast());
        ShadowToast.reset();
        type(add, R.id.Name, "Hall");
        type(add, R.id.NameAr, "Qaa");
        click(add, R.id.btnaddproj);
        assertEquals(string(R.string.Added), toast());
        assertEquals("../Images/hall.jpg", stored(backend.store().designs, "Hall").Photo1);

        Designs list = start(Designs.class, "ComId", company);
        assertEquals("Hall", ProjectsTest.text(ProjectsTest.rows(list, 1).getChildAt(0), R.id.Name));
    }

    @Test
    public void anEmptyFieldIsRefused() throws Exception {
        String company = newCompany("Idle", "idle@add.example", 1, 1, 1);
        AddProject project = start(AddProject.class, "Id", company);
        // Price is left empty, so the project is refused although the other three fields are
        // filled.
        type(project, R.id.Name, "Shed");
        type(project, R.id.NameAr, "Kokh");
        type(project, R.id.Description, "Small");
        click(project, R.id.btnaddproj);
        assertEquals(string(R.string.PleaseCompleteDate), toast());
        ShadowToast.reset();

        AddChart chart = start(AddChart.class, "Id", company, "ComId", company);
        // Only Name is typed; NameAr stays empty.
        type(chart, R.id.Name, "Plan");
        click(chart, R.id.btnaddproj);
        assertEquals(string(R.string.PleaseCompleteDate), toast());
        ShadowToast.reset();

        AddDesign design = start(AddDesign.class, "Id", company, "ComId", company);
        // Only NameAr is typed; since Name is empty, the store is checked below by NameAr.
        type(design, R.id.NameAr, "Tasmim");
        click(design, R.id.btnaddproj);
        assertEquals(string(R.string.PleaseCompleteDate), toast());

        // None of the three screens finishes and none of the three works is stored.
        assertFalse(project.isFinishing() || chart.isFinishing() || design.isFinishing());
        assertEquals(null, stored(backend.store().projects, "Shed"));
        assertEquals(null, stored(backend.store().charts, "Plan"));
        assertTrue(backend.store().designs.stream().noneMatch(d -> "Tasmim".equals(d.NameAr)));
    }

    @Test
    public void backWaitsForAnUploadAndCancelDropsItsResult() throws Exception {
        String company = newCompany("Waiters", "waiters@add.example", 1, 1, 1);
        AddProject add = start(AddProject.class, "Id", company);

        // Holding the main queue's lock keeps the upload's answer out of it until Cancel has run.
        String[] first = new String[1];
        synchronized (Looper.getMainLooper().getQueue()) {
            first[0] = camera(add, "first");
            // The first upload's callback is still counted as running, because its answer cannot
            // be delivered yet.
            assertTrue(CancelableCallback.runningProcess());
            // Back while an upload is running shows a progress dialog instead of finishing.
            add.onBackPressed();
            assertFalse(add.isFinishing());
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // The positive button cancels; once the main looper has run its pending work, the
            // dialog is gone.
            progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(progress.isShowing());
        }
        // cancelAll emptied the running list, so no upload counts as running once the lock is
        // released.
        assertFalse(CancelableCallback.runningProcess());
        // Cancelling drops only the result: the request itself still reaches the backend and the
        // file arrives.
        waitFor(() -> backend.store().uploads.containsKey(first[0]));

        gallery(add, "second.jpg", "second");
        assertEquals("Upload successfully", toast());
        // There is exactly one toast, the second upload's; the first upload's answer reached a
        // cancelled callback, so its toast was never shown.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(CancelableCallback.runningProcess());
        add.onBackPressed();
        // With nothing running, back now finishes the screen.
        assertTrue(add.isFinishing());
    }
}
