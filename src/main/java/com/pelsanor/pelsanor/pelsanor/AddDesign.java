/*
 * Lets the user fill up to four image slots for a design, from the camera or the gallery,
 * uploading each picked file at once, and then registers the design with two names and the slot
 * file names. Each pick sets savedFileDestination. onActivityResult uses the static Count to
 * choose a slot and calls uploadImage, which sends the file through the Retrofit service and shows
 * it in that slot on success. AddDesign finally sends one Volley GET with the Id extra, both names
 * and the four stored names, and closes the screen on any response. Back is refused while
 * CancelableCallback reports a running upload.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;
import com.pelsanor.pelsanor.pelsanor.rest.CancelableCallback;
import com.pelsanor.pelsanor.pelsanor.rest.RestClient;
import com.pelsanor.pelsanor.pelsanor.rest.UploadSync;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class AddDesign extends AppCompatActivity {
    private static final int PICK_CAMERA_IMAGE = 1;
    /**
     * Read from the "Id" extra in onCreate, so the launching Intent must carry extras. It is sent
     * as the Id query parameter.
     */
    String Id;
    /**
     * Names of the files in slots 0 to 3, set in onActivityResult. An unfilled slot stays "" and
     * goes to the server empty.
     */
    String img0="",img1="",img2="",img3="";
    private RestClient restClient;
    private Button btnUpload;
    private Button btnUploadZip;
    ProgressDialog mProgress;
    /**
     * The file the current pick points at: the camera writes into it and uploadImage sends it. It
     * survives recreation through the instance-state methods below.
     */
    private File savedFileDestination;
    /**
     * Empty until onCreate sets it to the public Pictures directory. The listeners read it when
     * clicked, so assigning it after attaching them still works.
     */
    private String imagePath = "";
    ImageView  imgPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_design);
        // Resets the static counter so that a new screen starts at slot 0 rather than where an
        // earlier one stopped.
        Count = 0;
        Bundle extras = getIntent().getExtras();
        Id = extras.getString("Id");

        restClient = new RestClient();

        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);


        Button btnaddproj = (Button) findViewById(R.id.btnaddproj);
        btnaddproj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddDesign();
            }
        });

        btnPhoto = (Button) findViewById(R.id.btnPhoto);

        btnPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A stamp to the second gives each capture its own file name, so shots taken a
                // minute apart never overwrite each other.
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddhhmmss");
                Date today = new Date();
                String title = timeStampFormat.format(today);

                savedFileDestination = new File(imagePath, title+".jpg");

                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera app write the image into savedFileDestination, and
                // the result handler reads that file instead of the returned Intent.
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(savedFileDestination));
                captureIntent.putExtra("image", title+".jpg");
                startActivityForResult(captureIntent, PICK_CAMERA_IMAGE);

            }
        });


        btnsPhoto = (Button) findViewById(R.id.btnsPhoto);
        btnsPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 2 lets onActivityResult tell gallery picks apart from camera
                // captures (PICK_CAMERA_IMAGE, 1).
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 2);
            }
        });

        btnUploadZip = (Button) findViewById(R.id.btnUploadZip);
        btnUploadZip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole Pictures directory path to UploadSync, not one slot file.
                new UploadSync(AddDesign.this).execute(imagePath);
            }
        });

        imagePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        File imgFile = new File(imagePath);
        // The directory must exist before the camera writes into it; the result of mkdirs is not
        // checked.
        imgFile.mkdirs();

        btnUpload = (Button) findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Creates and shows a new dialog for each upload, replacing mProgress. Cancel asks
     * CancelableCallback to cancel every pending call.
     */
    private void initiateProgressDialog() {
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Uploading files...");
        mProgress.setCancelable(true);
        mProgress.setButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CancelableCallback.cancelAll();
            }
        });
        mProgress.show();
    }

    /**
     * Sends the current savedFileDestination as multipart and, on success, loads that file into
     * imageView. Without a file it only shows a toast. The call returns before the upload
     * finishes.
     */
    private void uploadImage(final ImageView imageView) {
        if (savedFileDestination == null) {
            Toast.makeText(this, "Please take photo first", Toast.LENGTH_LONG).show();
            return;
        }
        final File photo = savedFileDestination;
        TypedFile typedFile = new TypedFile("multipart/form-data", photo);

        initiateProgressDialog();
        //Uploading file with retrofit
        restClient.getService().upload(typedFile, new CancelableCallback<Response>() {
            @Override
            public void onSuccess(Response result, Response response) {
                mProgress.dismiss();
                // Shows the file this upload sent, even if another was picked since.
                Picasso.get().load(photo).into(imageView);
                Toast.makeText(AddDesign.this, "Upload successfully", Toast.LENGTH_LONG).show();
                Log.e("Upload", "success");
            }

            @Override
            public void onFailure(RetrofitError error) {
                mProgress.dismiss();
                Toast.makeText(AddDesign.this, "Upload failed", Toast.LENGTH_LONG).show();
                Log.e("Upload", String.valueOf(error.getMessage()));
            }
        });

    }

    public void onBackPressed()
    {
        // While an upload runs, back is ignored. super is not called, so this finish() is the only
        // exit here.
        if(!CancelableCallback.runningProcess()) {
            finish();
        }
    }



    /**
     * Maps a content URI to a file path through the DATA column of the first row. A null URI gives
     * null. When the resolver returns no cursor, no row or no path, the URI's own path is used.
     */
    public String getRealPathFromURIForGallery(Uri uri) {
        if (uri == null) {
            return null;
        }

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // An empty cursor makes moveToFirst false, so path is null and the URI's own path is
            // returned. The cursor is closed on both paths.
            String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
            cursor.close();
            if (path != null) {
                return path;
            }
        }
        return uri.getPath();
    }




    /**
     * Static, shared by every instance of this screen; onCreate sets it back to 0. Values 0 to 3
     * pick the next slot. At 4 or more, further results fill nothing.
     */
    static Integer Count = 0;
    Button btnsPhoto;
    private Button btnPhoto;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_CAMERA_IMAGE && resultCode == Activity.RESULT_OK) {
            // The last "/" segment is the file name, e.g. ".../Pictures/b.jpg" gives "b.jpg".
            String el[] = savedFileDestination.toString().split("/");
            String ImgName = el[el.length-1];
            // Count picks the slot: 0 fills imgPhoto and img0, 1 imgPhoto1 and img1, 2 imgPhoto2
            // and img2, 3 imgPhoto3 and img3.
            if (Count == 0) {

                ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
                img0 = ImgName;
                uploadImage(imgPhoto);
                // Count advances when the upload starts, not when it succeeds. A failed upload
                // still occupies its slot, and its name is still sent by AddDesign.
                Count++;
            }
            else if (Count == 1) {

                ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto1);
                img1 = ImgName;
                uploadImage(imgPhoto);
                Count++;
            } else if (Count == 2) {

                ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto2);
                img2 = ImgName;
                uploadImage(imgPhoto);
                Count++;
            } else if (Count == 3) {

                ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto3);
                img3 = ImgName;
                uploadImage(imgPhoto);
                Count++;
                // After the fourth slot, both pick buttons are hidden so that no further pick can
                // be started.
                btnPhoto.setVisibility(View.INVISIBLE);
                btnsPhoto.setVisibility(View.INVISIBLE);
            }

        }

        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();

            // The gallery path becomes savedFileDestination, so uploadImage sends the picked file.
            savedFileDestination = new File(getRealPathFromURIForGallery(selectedImage));

            if (Count == 0) {

                ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
                img0 = savedFileDestination.getName();
                uploadImage(imgPhoto);
                Count++;
            }
            else if (Count == 1) {

                ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto1);
                img1 = savedFileDestination.getName();
                uploadImage(imgPhoto);
                Count++;
            } else if (Count == 2) {

                ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto2);
                img2 = savedFileDestination.getName();
                uploadImage(imgPhoto);
                Count++;
            } else if (Count == 3) {

                ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto3);
                img3 = savedFileDestination.getName();
                uploadImage(imgPhoto);
                Count++;
                btnPhoto.setVisibility(View.INVISIBLE);
                btnsPhoto.setVisibility(View.INVISIBLE);
            }

        }
    }


    /**
     * Checks that both names are filled, shows the progress bar and sends one GET. The reply body
     * is not read, so any response is treated as added.
     */
    void AddDesign() {

        EditText Name = (EditText) findViewById(R.id.Name);
        EditText NameAr = (EditText) findViewById(R.id.NameAr);
        // matches("") is true only for an empty string, so input made only of spaces passes.
        if (Name.getText().toString().matches("") || NameAr.getText().toString().matches("")) {
            Toast.makeText(this, R.string.PleaseCompleteDate, Toast.LENGTH_SHORT).show();
            return;
        }
        final ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar);

        progressbar.setVisibility(View.VISIBLE);


        RequestQueue queue = Volley.newRequestQueue(this);
        // Only the two names are passed through Uri.encode. Slot names img0 to img3 are sent as
        // parameters img1 to img4.
        StringRequest getRequest = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/AddDesign?Id=" + Id + "&Name=" + Uri.encode(Name.getText().toString()) + "&NameAr=" + Uri.encode(NameAr.getText().toString()) + "&img1=" +img0+"&img2=" +img1+"&img3=" +img2+"&img4=" +img3,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressbar.setVisibility(View.GONE);
                        // An exception from the toast or finish is dropped; the bar is already
                        // hidden by then.
                        try {
                            Toast.makeText(AddDesign.this, R.string.Added, Toast.LENGTH_SHORT).show();

                            AddDesign.this.finish();

                        } catch (Exception e) {
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(AddDesign.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();

                    }
                });
        // Single attempt, no timeout
        getRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(getRequest);
    }



    /**
     * Saves the pick's path so that a recreated screen still knows which file the camera was told
     * to fill.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // The catch covers the case where savedFileDestination is still null. The whole path
            // is saved, with its directory.
            outState.putString("destination", savedFileDestination.getPath());
        } catch (Exception ex) {

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The path is restored only when one was saved; otherwise savedFileDestination keeps its
        // current value.
        String dest = savedInstanceState.getString("destination");
        if (dest != null) {
            savedFileDestination = new File(dest);
        }
    }
}
