/*
 * Checks that the project, chart and design lists show the backend's items and load their photos
 * with Picasso. Each test adds a company's items with direct backend calls, starts the list
 * screens with Id and ComId extras, and waits through rows for the expected row count. Picasso
 * delivers bitmaps on the main looper after a delay. So picasso advances the looper's clock while
 * polling, and loaded treats a row's progress bar turning GONE as its picture having arrived.
 */
package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

public class ProjectsTest extends ScreenTest {

    /** The seeded pictures that /Images/ serves, used as stored photos. */
    private static final String PHOTOS = "&img1=dept1.png&img2=dept2.png&img3=dept3.png&img4=dept4.png";

    /** Waits for Picasso, letting the clock run: it hands loaded pictures over in 200 ms batches. */
    static void picasso(Callable<Boolean> shown) throws Exception {
        waitFor(() -> {
            // idle alone runs only tasks already due, so the clock is moved 50 ms on each poll;
            // four polls cover one 200 ms batch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shown.call();
        });
    }

    /** Waits until Picasso has loaded the picture behind each of these progress bars. */
    static void loaded(View row, int... bars) throws Exception {
        for (int bar : bars) {
            // Bars are awaited one after another, and each wait gets its own ten-second limit.
            picasso(() -> row.findViewById(bar).getVisibility() == View.GONE);
        }
    }

    @Test
    public void projectsListWithFirstPhotoAndOpenTheirDetails() throws Exception {
        String client = newClient("Sara", "sara@projects.example");
        String company = newCompany("Builders", "builders@projects.example", 1, 1, 1);
        call("AddProject?ComId=" + company + "&Name=Villa&NameAr=Fila&Price=900&Description=Sea+view" + PHOTOS);

        Projects projects = start(Projects.class, "Id", client, "ComId", company);
        // rows also asserts that the adapter holds exactly one item, so no extra project was
        // listed.
        View row = rows(projects, 1).getChildAt(0);
        assertEquals("Villa", text(row, R.id.name));
        loaded(row, R.id.progressbar);
        row.performClick();
        Intent opened = next(projects);
        assertEquals(ProjectDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(client, opened.getStringExtra("Id"));
        // The store's first project is the one just added, since no other test in this class adds
        // projects.
        String projectId = backend.store().projects.get(0).Id;
        assertEquals(projectId, opened.getStringExtra("ProjId"));

        // The company's own project list opens the same project Id when its row is clicked.
        CompanyProject own = start(CompanyProject.class, "Id", company, "ComId", company);
        View ownRow = rows(own, 1).getChildAt(0);
        assertEquals("Villa", text(ownRow, R.id.name));
        ownRow.performClick();
        assertEquals(projectId, next(own).getStringExtra("ProjId"));

        ProjectDetails details = open(opened);
        TextView name = (TextView) details.findViewById(R.id.Name);
        // Details arrive asynchronously, so the name is awaited before any exact text is compared.
        waitFor(() -> name.getText().length() > 0);
        // Each field shows as label, " : ", value; "Sea+view" in the query arrives as "Sea view".
        assertEquals(string(R.string.ProjectName) + " : Villa", name.getText().toString());
        assertEquals(string(R.string.Price) + " : 900", text(details.getWindow().getDecorView(), R.id.Price));
        assertEquals(string(R.string.Description) + " : Sea view",
                text(details.getWindow().getDecorView(), R.id.Description));
        // All four image views must receive a drawable, one wait per photo.
        for (int photo : new int[] {R.id.img1, R.id.img2, R.id.img3, R.id.img4}) {
            ImageView image = (ImageView) details.findViewById(photo);
            picasso(() -> image.getDrawable() != null);
        }
    }

    @Test
    public void chartsAndDesignsListNamesWithFourPhotos() throws Exception {
        String company = newCompany("Planners", "planners@projects.example", 2, 1, 1);
        call("AddChart?Id=" + company + "&Name=Ground+plan&NameAr=Mukhattat" + PHOTOS);
        call("AddDesign?Id=" + company + "&Name=Facade&NameAr=Wajiha" + PHOTOS);

        View chart = rows(start(Charts.class, "Id", company, "ComId", company), 1).getChildAt(0);
        assertEquals("Ground plan", text(chart, R.id.Name));
        // Charts and designs show four photos per row, each with its own progress bar.
        loaded(chart, R.id.Pro1, R.id.Pro2, R.id.Pro3, R.id.Pro4);

        View design = rows(start(Designs.class, "Id", company, "ComId", company), 1).getChildAt(0);
        assertEquals("Facade", text(design, R.id.Name));
        loaded(design, R.id.Pro1, R.id.Pro2, R.id.Pro3, R.id.Pro4);
    }
}
