/*
 * Checks FileHelper.zip on a small folder tree. Each archive is read back into a sorted
 * name-to-text map and compared as a string. One archive keeps the folder name in entry names and
 * one leaves it out, and a missing source folder must give false.
 */
package com.pelsanor.pelsanor.pelsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsanor.pelsanor.pelsanor.helper.FileHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** FileHelper.zip, which the zip button's UploadSync uses; under Robolectric for its Log. */
@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The archive's entries by name, with their text. */
    static Map<String, String> read(File zip) throws Exception {
        // A TreeMap keeps entries sorted by name, so toString gives the same order whatever order
        // the archive stores them in.
        Map<String, String> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of each entry, which ends the inner loop;
                // getNextEntry then moves to the next entry.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                entries.put(e.getName(), new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    @Test
    public void zipNamesEntriesWithOrWithoutTheFolder() throws Exception {
        File pictures = tmp.newFolder("Pictures");
        Files.write(new File(pictures, "a.jpg").toPath(), "first".getBytes(StandardCharsets.UTF_8));
        File album = new File(pictures, "album");
        assertTrue(album.mkdir());
        Files.write(new File(album, "b.jpg").toPath(), "second".getBytes(StandardCharsets.UTF_8));
        // An empty folder, which must add no entry to either archive.
        assertTrue(new File(pictures, "empty").mkdir());
        // The out folder is never created here. Both archives are expected in it, and the second
        // call passes it with a trailing slash.
        String out = new File(tmp.getRoot(), "out").getPath();

        assertTrue(FileHelper.zip(pictures.getPath(), out, "with.zip", true));
        Map<String, String> with = read(new File(out, "with.zip"));
        assertEquals("{Pictures/a.jpg=first, Pictures/album/b.jpg=second}", with.toString());

        assertTrue(FileHelper.zip(pictures.getPath(), out + "/", "without.zip", false));
        Map<String, String> without = read(new File(out, "without.zip"));
        // Without the folder flag, names start at the separator after the source path:
        // Pictures/a.jpg becomes /a.jpg.
        assertEquals("{/a.jpg=first, /album/b.jpg=second}", without.toString());

        // A folder that isn't there gives false instead of an exception.
        assertFalse(FileHelper.zip(new File(tmp.getRoot(), "missing").getPath(), out, "none.zip", true));
    }
}
