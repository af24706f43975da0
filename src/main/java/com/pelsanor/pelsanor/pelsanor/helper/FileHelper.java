/*
 * Packs every file under a folder into a single zip archive. zip creates the destination folder,
 * opens the archive, picks the prefix to strip from entry names and hands the walk to
 * addFolderToZip, which recurses into subfolders and streams each file in 8 KB chunks. The prefix
 * lives in a static field shared by both methods, so zip must set it before the walk starts.
 * Failures are logged and reported as false.
 */
package com.pelsanor.pelsanor.pelsanor.helper;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileHelper {
    /**
     * Set by zip on each call and read by addFolderToZip; it holds one prefix at a time for all
     * callers.
     */
    private static String parentPath = "";
    private static String TAG = FileHelper.class.getName();

    private static final int BUFFER_SIZE = 8192;

    public static boolean zip(String srcFolder, String destZipFile, String zipName, Boolean useParent) {
        File outputDir = new File(destZipFile);
        // mkdir makes only the last folder of the path and its result is not checked; a missing
        // parent surfaces as an IOException when the archive file is opened.
        outputDir.mkdir();

        ZipOutputStream zip;
        FileOutputStream fileWriter;

        try {
            destZipFile = destZipFile.endsWith("/") ? destZipFile : destZipFile + "/";
            fileWriter = new FileOutputStream(destZipFile + zipName);
            zip = new ZipOutputStream(new BufferedOutputStream(fileWriter));
            // Entry names are made relative to this prefix
            if (useParent) {
                // With srcFolder "/data/logs" the prefix is "/data/", so /data/logs/a.txt is
                // stored as "logs/a.txt".
                parentPath = new File(srcFolder).getParent() + "/";
            } else {
                parentPath = srcFolder;
            }
            addFolderToZip(srcFolder, zip);
            // Closing writes the zip's central directory.
            zip.close();
            return true;
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            return false;
        }
    }

    private static void addFolderToZip(String path, ZipOutputStream zip) throws IOException {
        File folder = new File(path);
        // listFiles returns null for a missing or unreadable folder; zip then gives false.
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IOException("Cannot list " + path);
        }
        for (File file : files) {
            // Folders get no entry of their own, so an empty folder leaves nothing in the archive.
            if (file.isDirectory()) {
                addFolderToZip(file.getPath(), zip);
            } else {
                byte[] data = new byte[BUFFER_SIZE];
                FileInputStream fileInputStream = new FileInputStream(file.getPath());
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER_SIZE);
                // replace strips every occurrence of the prefix in the absolute path, not only the
                // leading one.
                String name = file.getAbsolutePath().replace(parentPath, "");
                ZipEntry entry = new ZipEntry(name);
                zip.putNextEntry(entry);

                int count;
                // read returns -1 at end of file; only count bytes are written because the last
                // chunk is usually shorter than the buffer.
                while ((count = bufferedInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
                    zip.write(data, 0, count);
                }

                bufferedInputStream.close();
            }
        }
    }
}
