package com.pelsanor.pelsanor.pelsanor.rest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelsanor.pelsanor.pelsanor.helper.FileHelper;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

/**
 * Zips a whole folder and uploads the archive, then tells the user the outcome with a Toast.
 * The archive is written to the context's cache dir as "<folder name>.zip". Entries keep the
 * folder's own name (useParent true), e.g. "Pictures/a.jpg".
 */
public class UploadSync extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "UploadSync";

    private final Context context;

    public UploadSync(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... folders) {
        File folder = new File(folders[0]);
        File cacheDir = context.getCacheDir();
        String zipName = folder.getName() + ".zip";
        if (!FileHelper.zip(folder.getPath(), cacheDir.getPath(), zipName, true)) {
            return false;
        }
        try {
            new RestClient().getService().upload(new TypedFile("application/zip", new File(cacheDir, zipName)));
            return true;
        } catch (RetrofitError e) {
            Log.d(TAG, "Upload failed: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean uploaded) {
        String text = uploaded ? "Upload successfully" : "Upload failed";
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
