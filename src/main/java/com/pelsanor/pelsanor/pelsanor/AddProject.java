/*
 * Collects a new project's name, Arabic name, price and description plus up to four photos, and
 * sends them to the server. Each photo, taken with the camera or picked from the gallery, comes
 * back through onActivityResult, which stores its file name in the next img slot chosen by Count
 * and uploads the file at once through the Retrofit service in uploadImage. AddProject later sends
 * the four text fields and the four stored file names as query parameters of one Volley GET
 * request, so photos must be chosen before that button is pressed for their names to go along.
 * savedFileDestination is the shared hand-off between the pickers, the upload and the saved
 * instance state.
 */
package com.pelsanor.pelsanor.pelsanor;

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

public class AddProject extends AppCompatActivity {
    private static final int PICK_CAMERA_IMAGE = 1;
    /**
     * The file the next upload sends: set by the camera button before capture or by the gallery
     * result, and restored after the screen is recreated.
     */
    private File savedFileDestination;
    /**
     * Empty until the end of onCreate sets it to the public Pictures directory; the camera button
     * and the zip button read it only when clicked, after that.
     */
    private String imagePath = "";
    private Button btnPhoto;
    private Button btnUpload;
    private Button btnUploadZip;

    private RestClient restClient;
    Button btnsPhoto;
    ImageView imgPhoto;
    /**
     * Static, so it is shared by every instance of this screen in the process; onCreate sets it
     * back to 0. Values 0 to 3 pick the next image slot; at 4 no branch in onActivityResult
     * matches.
     */
    static Integer Count=0;

    /**
     * Replaced by each upload; the callbacks dismiss whichever dialog is held here when they run.
     */
    ProgressDialog mProgress;

    /**
     * File names of up to four photos, sent by AddProject as img1 to img4 (img0 goes out as img1,
     * img1 as img2, and so on); an unused slot is sent empty.
     */
    String img0="";
    String img1="";
    String img2="";
    String img3="";

    String Id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_project);
        Count = 0;

        Bundle extras = getIntent().getExtras();
        // This Id extra is sent as the ComId parameter when the project is added.
        Id= extras.getString("Id");

        restClient = new RestClient();
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);

        Button AddProjects=(Button)findViewById(R.id.btnaddproj);
        AddProjects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddProject();
            }
        });

        btnPhoto = (Button) findViewById(R.id.btnPhoto);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp with a .jpg suffix names the file the camera will write into the
                // Pictures directory.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
                Date now = new Date();
                String date=formatter.format(now);
                savedFileDestination = new File(imagePath, date+".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full image into that file, so
                // onActivityResult reads savedFileDestination rather than the returned Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(savedFileDestination));
                intent.putExtra("image",date+".jpg");
                startActivityForResult(intent, PICK_CAMERA_IMAGE);
            }
        });

        btnsPhoto = (Button) findViewById(R.id.btnsPhoto);
        btnsPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 2 marks a gallery pick in onActivityResult.
                startActivityForResult(intent, 2);
            }
        });


        btnUploadZip = (Button) findViewById(R.id.btnUploadZip);
        btnUploadZip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the Pictures directory path to UploadSync.
                new UploadSync(AddProject.this).execute(imagePath);
            }
        });

        // Set after the listeners above are attached, which is fine because they read imagePath
        // only when clicked.
        imagePath = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)).toString();
        // mkdirs returns false, without throwing, when the directory already exists or cannot be
        // made; the result is not checked.
        new File(imagePath).mkdirs(); // Make directory when not exist

        btnUpload = (Button) findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The dialog can be dismissed with back, and its Cancel button goes through
     * CancelableCallback.cancelAll rather than through this one request.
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
     * Needs savedFileDestination to be set first. On success it shows the file this upload sent,
     * even if another photo was picked before it finished.
     */
    private void uploadImage(final ImageView im) {
        if(savedFileDestination == null) {
            Toast.makeText(this, "Please take photo first", Toast.LENGTH_LONG).show();
            return;
        }

        final File photo = savedFileDestination;
        // The file is sent as a multipart/form-data part.
        final TypedFile file = new TypedFile("multipart/form-data", photo);
        initiateProgressDialog();
        // Both callbacks dismiss the dialog first, so it closes whether the upload succeeds or
        // fails.
        restClient.getService().upload(file, new CancelableCallback<Response>() {
            @Override
            public void onSuccess(Response result, Response response) {
                mProgress.dismiss();
                Picasso.get().load(photo).into(im);

                Toast.makeText(AddProject.this, "Upload successfully", Toast.LENGTH_LONG).show();
                Log.e("Upload", "success");
            }

            @Override
            public void onFailure(RetrofitError error) {
                mProgress.dismiss();
                Toast.makeText(AddProject.this, "Upload failed", Toast.LENGTH_LONG).show();
                Log.e("Upload", String.valueOf(error.getMessage()));
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back finishes the screen only when CancelableCallback reports no running process;
        // otherwise the press does nothing.
        if(!CancelableCallback.runningProcess()) {
            finish();
        }
    }


    /**
     * Returns null for a null Uri. Otherwise it reads the DATA column of the first row, and falls
     * back to the Uri's own path when the query gives no cursor, no row or no path.
     */
    public String getRealPathFromURIForGallery( Uri contentURI) {
        if(contentURI == null) {
            return null;
        }
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentURI, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // moveToFirst is false for an empty cursor, which gives null here and so the fallback
            // below.
            res = cursor.moveToFirst() ? cursor.getString(column_index) : null;
            cursor.close();
        }
        if (res == null) {
            res = contentURI.getPath();
        }
        return res;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == PICK_CAMERA_IMAGE && resultCode == RESULT_OK) {
            // Keeps the part after the last '/', e.g. /x/Pictures/a.jpg gives a.jpg, the same
            // result the gallery branch gets from getName.
            String ImgName=savedFileDestination.toString().split("/")[savedFileDestination.toString().split("/").length-1];
            // Count picks the slot: 0 fills imgPhoto and img0, 1 imgPhoto1 and img1, 2 imgPhoto2
            // and img2, 3 imgPhoto3 and img3. It advances right after the upload starts, not when
            // it succeeds, so a failed upload still uses up its slot.
            if(Count==0)
            {
                ImageView im=(ImageView) findViewById(R.id.imgPhoto);
                img0=ImgName;
                uploadImage(im);
                Count++;
            }else if(Count==1) {
                ImageView im = (ImageView) findViewById(R.id.imgPhoto1);
                img1=ImgName;
                uploadImage(im);
                Count++;
            }else if(Count==2) {
                ImageView im = (ImageView) findViewById(R.id.imgPhoto2);
                img2=ImgName;
                uploadImage(im);
                Count++;
            }else if(Count==3) {
                ImageView im = (ImageView) findViewById(R.id.imgPhoto3);
                img3=ImgName;
                uploadImage(im);
                Count++;
                // After the fourth slot both pickers are hidden, since at Count 4 no branch takes
                // another photo.
                btnPhoto.setVisibility(View.INVISIBLE);
                btnsPhoto.setVisibility(View.INVISIBLE);
            }
        }else if(requestCode == 2 && resultCode == RESULT_OK) {

            // data carries the picked image's content Uri; resolving it to a file path lets
            // uploadImage send that file.
            Uri selectedImage = data.getData();
            savedFileDestination=new File(getRealPathFromURIForGallery(selectedImage));
            if(Count==0)
            {
                ImageView im=(ImageView) findViewById(R.id.imgPhoto);
                img0=savedFileDestination.getName();
                uploadImage(im);
                Count++;
            }else if(Count==1) {
                ImageView im = (ImageView) findViewById(R.id.imgPhoto1);
                img1 = savedFileDestination.getName();
                uploadImage(im);
                Count++;
            }else if(Count==2) {
                ImageView im = (ImageView) findViewById(R.id.imgPhoto2);
                img2 = savedFileDestination.getName();
                uploadImage(im);
                Count++;
            }else if(Count==3) {
                ImageView im = (ImageView) findViewById(R.id.imgPhoto3);
                img3 = savedFileDestination.getName();
                uploadImage(im);
                Count++;
                btnPhoto.setVisibility(View.INVISIBLE);
                btnsPhoto.setVisibility(View.INVISIBLE);
            }
        }
    }



    /**
     * Checks that all four text fields are filled, then sends them with the photo names in one
     * request.
     */
    void AddProject()
    {
        EditText Name=(EditText)findViewById(R.id.Name);
        EditText NameAr=(EditText)findViewById(R.id.NameAr);
        EditText Price=(EditText)findViewById(R.id.Price);
        EditText Description=(EditText)findViewById(R.id.Description);

        // matches("") is true only for an empty string, so a field holding just spaces passes the
        // check.
        if(Name.getText().toString().matches("") || NameAr.getText().toString().matches("")
                || Price.getText().toString().matches("") || Description.getText().toString().matches(""))
        {
            Toast.makeText(this,R.string.PleaseCompleteDate , Toast.LENGTH_SHORT).show();
        }else {
            final ProgressBar progressbar=(ProgressBar)findViewById(R.id.progressbar);
            progressbar.setVisibility(View.VISIBLE);
            // A new request queue is built on each tap.
            RequestQueue queue = Volley.newRequestQueue(this);
            // The text fields are passed through Uri.encode so spaces and '&' stay inside their
            // parameter, while the img names go in as they are; the success listener treats any
            // response body as success.
            StringRequest sr = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/AddProject?ComId=" + Id + "&Name="+ Uri.encode(Name.getText().toString()) +"&NameAr=" + Uri.encode(NameAr.getText().toString()) + "&Price=" + Uri.encode(Price.getText().toString()) + "&Description=" + Uri.encode(Description.getText().toString()) + "&img1=" + img0 + "&img2=" + img1 + "&img3=" + img2 + "&img4=" + img3, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    progressbar.setVisibility(View.GONE);
                    try {
                        Toast.makeText(AddProject.this, R.string.ProjectAdded, Toast.LENGTH_SHORT).show();
                        finish();
                    } catch (Exception e) {

                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressbar.setVisibility(View.GONE);
                    Toast.makeText(AddProject.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();

                }
            });
            // A 0 ms timeout reaches the connection, where 0 means no time limit, and -1 retries
            // sends the first failure straight to the error listener.
            sr.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(sr);
        }
    }

    // Persist the photo destination across configuration changes
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try
        {
            // The whole path is saved, with its directory. When no photo has been taken the
            // field is null, the call throws, and the catch leaves "destination" out of the
            // bundle.
            savedInstanceState.putString("destination",savedFileDestination.getPath());
        }catch (Exception e)
        {

        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key gives null, which leaves savedFileDestination unchanged. A found path
        // becomes its File again.
        String fileName=savedInstanceState.getString("destination");
        if (fileName != null) {
            savedFileDestination= new File(fileName);
        }
    }
}
