/*
 * Lets a company edit its stored record. On create, a chain of GET requests runs in order:
 * countries, then the selected country's cities, then commercial activities, then departments, and
 * last the company record itself. Each lookup fills a spinner whose position 0 is a placeholder
 * with id -1, and GetCom maps the record's ids back to spinner positions. A map screen supplies
 * coordinates, and the camera or gallery supplies a photo that is uploaded at once through
 * RestClient. EditCom validates the form and posts every field as JSON. On success it opens
 * CompanyHome with the same Id, Paied and Approved extras it was started with.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.pelsanor.pelsanor.pelsanor.rest.CancelableCallback;
import com.pelsanor.pelsanor.pelsanor.rest.RestClient;
import com.pelsanor.pelsanor.pelsanor.rest.UploadSync;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

/**
 * Screen state lives in fields shared by the network callbacks. Each lookup's id array and label
 * array are index-aligned with its spinner's positions.
 */
public class EditCompany extends AppCompatActivity {
    /**
     * Static, so one value is shared by every instance of this screen; only the gallery branch of
     * onActivityResult increments it.
     */
    static Integer Count = 0;
    ImageView imgPhoto;
    String lan;
    /**
     * Stay empty strings unless the map screen returns a result, and are posted as they stand.
     */
    String Langitude="",Longtude="";
    String Photo="";
    Button btnsPhoto;
    /**
     * Request code for the camera; the map screen uses 10 and the gallery uses 2.
     */
    private static final int PICK_CAMERA_IMAGE = 1;
    /**
     * File name of the last photo taken or picked, without its directory, sent as the Photo field;
     * empty when no photo was chosen.
     */
    String img0="";
    private Button btnUpload;
    private Button btnPhoto, btnUploadZip;
    private RestClient restClient;
    /**
     * File the camera writes to or the gallery picked; uploadImage sends whatever this points at,
     * and it is saved across recreation so a camera result can still find it.
     */
    private File savedFileDestination;
    /**
     * Empty at first, then set to the public Pictures directory near the end of onCreate.
     */
    private String imagePath = "";
    ProgressDialog mProgress;
    /**
     * Taken from the launching intent; Paied and Approved default to "Not" and are only passed on
     * to CompanyHome after a save.
     */
    String Id,Paied,Approved;
    private ProgressBar progressbar;
    /**
     * Wires the buttons and starts the lookup chain. Clicks can only arrive after onCreate
     * returns, so listeners that read imagePath see the Pictures directory set later in this
     * method.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_company);
        SharedPreferences sp=getSharedPreferences("Shared",MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        Id=extras.getString("Id");
        Paied=extras.getString("Paied","Not");
        Approved=extras.getString("Approved","Not");
        // Language code from the "Shared" preferences, "en" by default; any value containing "en"
        // makes every lookup show its Name field, and anything else shows NameAr.
        lan = sp.getString("Lan", "en");
        final Button btnNext = (Button) findViewById(R.id.btnregister);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditCom();
            }
        });
        // Must be found before getCountry, which shows this bar at once.
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        getCountry();
        restClient = new RestClient();
        imgPhoto =findViewById(R.id.imgPhoto);
        LinearLayout ToMap=findViewById(R.id.ToMap);
        ToMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditCompany.this, MapsActivity.class);
                startActivityForResult(intent, 10);
            }
        });
        btnPhoto = (Button) findViewById(R.id.btnPhoto);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timestamp becomes the photo's file name. "hh" is the 12-hour clock, so a
                // morning and an evening shot in the same minute and second get the same name.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
                String currentDate = sdf.format(new Date());
                savedFileDestination = new File(imagePath, currentDate + ".jpg");
                Intent MyCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the full image to this file URI, which onActivityResult
                // later uploads.
                MyCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(savedFileDestination));
                MyCameraIntent.putExtra("image",currentDate + ".jpg");
                startActivityForResult(MyCameraIntent, PICK_CAMERA_IMAGE);
            }
        });
        btnsPhoto = (Button) findViewById(R.id.btnsPhoto);
        btnsPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks from the shared image store; the result comes back with request code 2.
                Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickImageIntent, 2);
            }
        });

        btnUploadZip = (Button) findViewById(R.id.btnUploadZip);
        btnUploadZip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the whole Pictures directory path to UploadSync.
                new UploadSync(EditCompany.this).execute(imagePath);
            }
        });
        // mkdirs creates the directory if it is missing, so the camera has somewhere to write.
        imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        new File(imagePath).mkdirs();
        btnUpload = (Button) findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });




    }
    /**
     * Index 0 is the placeholder; item i for i of 1 or more is server entry i-1.
     */
    String[] CountryData;
    Integer[] CountryId;
    Spinner sCountry;
    /**
     * First step of the loading chain. It fills the country spinner, attaches a listener that
     * reloads cities on every selection, and asks for the cities of the current selection.
     */
    void getCountry() {
        progressbar.setVisibility(View.VISIBLE);
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        // The response is read as a JSON array of objects, each with Id, Name and NameAr.
        StringRequest request=new StringRequest(com.android.volley.Request.Method.GET, RequestModel.URL+"Default/getCountry", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray ja = new JSONArray(response);
                    // One slot longer than the response for the placeholder. For example, 3
                    // countries give arrays of length 4, and spinner position 2 maps to
                    // CountryId[2], the id of response entry 1.
                    CountryId=new Integer[ja.length()+1];
                    CountryData=new String[ja.length()+1];
                    CountryId[0]=-1;
                    CountryData[0]=getResources().getString(R.string.Country);
                    for (int i = 1; i <=ja.length(); i++) {
                        JSONObject jo=  ja.getJSONObject(i-1);
                        CountryId[i]=jo.getInt("Id");
                        CountryData[i]=jo.getString(lan.contains("en")?"Name":"NameAr");
                    }
                    sCountry = (Spinner) findViewById(R.id.Country);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>( EditCompany.this,android.R.layout.simple_spinner_item, CountryData);
                    sCountry.setAdapter(adapter);
                    // The spinner also reports its initial selection, so getCity can run more than
                    // once. Each run replaces the city list for whatever country is selected then.
                    sCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            try {
                                getCity();
                            } catch (Exception e) {
                            }
                        }
                        public void onNothingSelected(AdapterView<?> parent) {
                            return;
                        }
                    });
                    // Asks for cities straight away, for the placeholder selection, so the chain
                    // goes on even before the user picks a country.
                    getCity();
                    progressbar.setVisibility(View.GONE);
                }catch (Exception ex){
                    // A parse failure here leaves the bar visible and never calls getCity, so the
                    // rest of the chain does not start.
                    Log.d("e",ex.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditCompany.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        // A timeout of 0 and a retry count of -1, so a failed request is not retried; the same
        // policy is used on every request here.
        request.setRetryPolicy(new DefaultRetryPolicy(0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    String[] CityData;
    Integer[] CityId;
    Spinner sCity;
    /** The lookups and the company's record load once; a country picked later reloads only the cities. */
    boolean Filling;
    /** The company's stored city, selected once its country's cities have loaded. */
    Integer StoredCity;
    /**
     * Reloads the city spinner for the selected country. The first response also starts the rest
     * of the loading chain.
     */
    void getCity() {
        progressbar.setVisibility(View.VISIBLE);
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        // The placeholder position sends CountryId=-1. For example, the selection at position 0
        // requests getCity?CountryId=-1.
        StringRequest request=new StringRequest(com.android.volley.Request.Method.GET, RequestModel.URL+"Default/getCity?CountryId="+CountryId[sCountry.getSelectedItemPosition()], new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray ja = new JSONArray(response);
                    // Built in locals and assigned to the fields only after every entry parses, so
                    // a bad response leaves the previous complete list in CityId and CityData.
                    Integer[] ids=new Integer[ja.length()+1];
                    String[] names=new String[ja.length()+1];
                    ids[0]=-1;
                    names[0]=getResources().getString(R.string.City);
                    for (int i = 1; i <=ja.length(); i++) {
                        JSONObject jo=  ja.getJSONObject(i-1);
                        ids[i]=jo.getInt("Id");
                        names[i]=jo.getString(lan.contains("en")?"Name":"NameAr");
                    }
                    CityId=ids;
                    CityData=names;
                    sCity = (Spinner) findViewById(R.id.City);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>( EditCompany.this,android.R.layout.simple_spinner_item, CityData);
                    sCity.setAdapter(adapter);
                    // indexOf compares boxed ids by value and gives -1 when the stored city is not
                    // in this list. The field is cleared either way, so a later country pick does
                    // not reselect it.
                    if (StoredCity != null) {
                        sCity.setSelection(Arrays.asList(CityId).indexOf(StoredCity));
                        StoredCity = null;
                    }
                    progressbar.setVisibility(View.GONE);
                } catch (Exception e) {
                    //Use this to set the default data: the last complete list, if one has loaded
                    if (CityData != null) {
                        sCity = (Spinner) findViewById(R.id.City);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>( EditCompany.this,android.R.layout.simple_spinner_item, CityData);
                        sCity.setAdapter(adapter);
                    }
                    progressbar.setVisibility(View.GONE);

                }
                // Checked after the try and catch, so the chain goes on even when this city
                // response failed to parse. A network error skips this and stops the chain.
                if (!Filling) {
                    Filling = true;
                    getCommercialActivitie();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditCompany.this,  R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * Activity ids and labels, aligned with the spinner's positions as for countries.
     */
    Integer[] CommercialId;
    Spinner sCommercial;
    String[] CommercialData;
    /**
     * Third step: fills the commercial activity spinner and then starts the department step.
     */
    void getCommercialActivitie() {
        progressbar.setVisibility(View.VISIBLE);
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        StringRequest request=new StringRequest(com.android.volley.Request.Method.GET,  RequestModel.URL+"Default/GetCommercialActivitie", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray ja = new JSONArray(response);
                    CommercialId=new Integer[ja.length()+1];
                    CommercialData=new String[ja.length()+1];
                    CommercialId[0]=-1;
                    CommercialData[0]=getResources().getString(R.string.ChooseCommercialActivitie);
                    for (int i = 1; i <=ja.length(); i++) {
                        JSONObject jo=  ja.getJSONObject(i-1);
                        CommercialId[i]=jo.getInt("Id");
                        CommercialData[i]=jo.getString(lan.contains("en")?"Name":"NameAr");
                    }
                    sCommercial = (Spinner) findViewById(R.id.CommercialActivitie);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>( EditCompany.this,android.R.layout.simple_spinner_item, CommercialData);
                    sCommercial.setAdapter(adapter);
                    progressbar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                // Outside the try, so departments still load after a parse failure; only a network
                // error stops the chain here.
                getDept();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditCompany.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    Integer[] DeptId;
    Spinner sDept;
    String[] DeptData;
    /**
     * Fourth step: fills the department spinner, then loads the company record whatever the parse
     * outcome.
     */
    void getDept() {
        progressbar.setVisibility(View.VISIBLE);
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        StringRequest request=new StringRequest(com.android.volley.Request.Method.GET,  RequestModel.URL+"Default/GetDepartments", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray ja = new JSONArray(response);
                    DeptId=new Integer[ja.length()+1];
                    DeptData=new String[ja.length()+1];
                    DeptId[0]=-1;
                    DeptData[0]=getResources().getString(R.string.Department);
                    for (int i = 1; i <=ja.length(); i++) {
                        JSONObject jo=  ja.getJSONObject(i-1);
                        DeptId[i]=jo.getInt("Id");
                        DeptData[i]=jo.getString(lan.contains("en")?"Name":"NameAr");
                    }
                    sDept = (Spinner) findViewById(R.id.Dept);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>( EditCompany.this,android.R.layout.simple_spinner_item, DeptData);
                    sDept.setAdapter(adapter);
                    progressbar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                // All lookup lists are loaded, now fill in the company data
                GetCom();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditCompany.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    /**
     * Loads the company with the current Id and copies its fields into the form. It relies on
     * every lookup array and spinner already being set by the earlier steps. If one is still null,
     * the exception is caught and its message is shown as a toast, with the remaining fields left
     * blank.
     */
    void GetCom() {
        final EditText Name;
        final EditText NameAr;
        final EditText Email;
        EditText Phone;
        EditText Password;
        EditText cPassword;
        final EditText LegalForm;
        final EditText Fax;
        final EditText EstablishmentDate;
        final EditText FinishedProjectNumber;
        final EditText CurrentProjectNumber;
        final EditText Manager;
        final EditText Description;
        final EditText DescriptionAr;
        final EditText Facebook;
        final EditText Youtube;
        final EditText Whatapp;
        final EditText Inestegram;
        final EditText Web;

        Name = (EditText) findViewById(R.id.Name);
        NameAr= (EditText) findViewById(R.id.NameAr);
        Email= (EditText) findViewById(R.id.Email);
        Phone= (EditText) findViewById(R.id.Phone);
        Password= (EditText) findViewById(R.id.Password);
        cPassword= (EditText) findViewById(R.id.cPassword);
        LegalForm= (EditText) findViewById(R.id.LegalForm);
        Fax= (EditText) findViewById(R.id.Fax);
        EstablishmentDate= (EditText) findViewById(R.id.EstablishmentDate);
        FinishedProjectNumber= (EditText) findViewById(R.id.FinishedProjectNumber);
        CurrentProjectNumber= (EditText) findViewById(R.id.CurrentProjectNumber);
        Manager= (EditText) findViewById(R.id.Manager);
        Description= (EditText) findViewById(R.id.Description);
        DescriptionAr= (EditText) findViewById(R.id.DescriptionAr);
        Facebook= (EditText) findViewById(R.id.Facebook);
        Youtube= (EditText) findViewById(R.id.Youtube);
        Whatapp= (EditText) findViewById(R.id.Whatapp);
        Inestegram= (EditText) findViewById(R.id.Inestegram);
        Web= (EditText) findViewById(R.id.Web);


            // A local that finds the same view as the progressbar field and hides it before the
            // request starts.
            final ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar);
            progressbar.setVisibility(View.GONE);
            RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        StringRequest request=new StringRequest(
                            com.android.volley.Request.Method.GET,
                    RequestModel.URL+"Default/GetCompany?Id="+Id,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                        try {
                                            JSONArray ja = new JSONArray(response);
                                            JSONObject jo= ja.getJSONObject(0);
                                            // getString then parseInt accepts the id whether the
                                            // server sends it as a number or a string. For
                                            // example, CountryId {-1, 5, 9} and a record CountryId
                                            // of "9" give position 2.
                                            sCountry.setSelection(Arrays.asList(CountryId).indexOf(Integer.parseInt(jo.getString("CountryId"))));
                                            // Matches against the city list loaded now, which is
                                            // for the country selected before the line above took
                                            // effect.
                                            sCity.setSelection(Arrays.asList(CityId).indexOf(Integer.parseInt(jo.getString("CityId"))));
                                            // The country change above reaches the spinner
                                            // listener later, and that calls getCity. Its response
                                            // then selects this stored city from the new country's
                                            // list.
                                            StoredCity = Integer.parseInt(jo.getString("CityId"));
                                            sCommercial.setSelection(Arrays.asList(CommercialId).indexOf(Integer.parseInt(jo.getString("CommercialActivitieId"))));
                                            sDept.setSelection(Arrays.asList(DeptId).indexOf(Integer.parseInt(jo.getString("DeptId"))));
                                            Name.setText(jo.getString("Name")); NameAr.setText(jo.getString("NameAr"));
                                            Email.setText(jo.getString("Email")); Phone.setText(jo.getString("Phone"));
                                            // Both password fields get the stored value, so
                                            // EditCom's confirmation check passes unless the user
                                            // edits one of them.
                                            Password.setText(jo.getString("Password")); cPassword.setText(jo.getString("Password"));
                                            LegalForm.setText(jo.getString("LegalForm")); Fax.setText(jo.getString("Fax"));
                                            EstablishmentDate.setText(jo.getString("EstablishmentDate")); FinishedProjectNumber.setText(jo.getString("FinishedProjectNumber"));
                                            CurrentProjectNumber.setText(jo.getString("CurrentProjectNumber")); Manager.setText(jo.getString("Manager"));
                                            Description.setText(jo.getString("Description")); DescriptionAr.setText(jo.getString("DescriptionAr"));
                                            Facebook.setText(jo.getString("Facebook")); Youtube.setText(jo.getString("Youtube"));
                                            Whatapp.setText(jo.getString("Whatapp")); Inestegram.setText(jo.getString("Inestegram"));
                                            Web.setText(jo.getString("Web"));

                                            progressbar.setVisibility(View.GONE);
                                        }catch (Exception ex){
                                            Toast.makeText(EditCompany.this,ex.getMessage(),Toast.LENGTH_SHORT).show();
                                        }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Hides the local bar on network failure; the success path
                                    // hides it only after every field has been set.
                                    progressbar.setVisibility(View.GONE);
                                    Toast.makeText(EditCompany.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                                }
                            });
        request.setRetryPolicy(new DefaultRetryPolicy(0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            mRequestQueue.add(request);

    }

    /**
     * Handles three request codes: 10 from the map screen, the camera code, and 2 from the
     * gallery. Both photo paths upload straight away rather than waiting for the save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            super.onActivityResult(requestCode, resultCode, data);
            if (data != null) {
                // The map screen returns its coordinates as the "Lan" and "Lon" string extras.
                Langitude = data.getStringExtra("Lan");
                Longtude = data.getStringExtra("Lon");
            }
        }
        if (requestCode == PICK_CAMERA_IMAGE && resultCode == RESULT_OK) {
            // Keeps only the text after the last "/". For example, "/x/Pictures/photo.jpg" gives
            // "photo.jpg".
            img0 = savedFileDestination.toString().split("/")[savedFileDestination.toString().split("/").length-1];
            imgPhoto =findViewById(R.id.imgPhoto);
            uploadImage(imgPhoto);
        }
        if (requestCode == 2&&resultCode==RESULT_OK) {
            Uri selectedImage = data.getData();
            // Resolves the content URI to a file path, falling back to the URI's own path, and
            // that file becomes the upload source.
            File imageFile = new File(getRealPathFromURIForGallery(selectedImage));
            savedFileDestination = imageFile;
            img0 = imageFile.toString().split("/")[imageFile.toString().split("/").length-1];
            imgPhoto =findViewById(R.id.imgPhoto);
            uploadImage(imgPhoto);
            Count++;
        }
    }

    /**
     * Shows a cancelable progress dialog; its Cancel button cancels all CancelableCallback
     * requests, not only this upload.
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
     * Uploads savedFileDestination as multipart form data. The chosen image appears in the view
     * only after the server accepts it.
     */
    private void uploadImage(final ImageView imageView) {

        // Reached when the activity was recreated without a saved destination, or before any photo
        // was taken.
        if (savedFileDestination == null) {
            Toast.makeText(this, "Please take photo first", Toast.LENGTH_LONG).show();
        } else {

            TypedFile tFile = new TypedFile("multipart/form-data", savedFileDestination);
            initiateProgressDialog();

            restClient.getService().upload(tFile, new CancelableCallback<retrofit.client.Response>() {
                @Override
                public void onSuccess(retrofit.client.Response result, retrofit.client.Response response) {
                    mProgress.dismiss();
                    // Loads the local file, not a server copy, into the view.
                    Picasso.get().load(savedFileDestination).into(imageView);
                    Toast.makeText(EditCompany.this, "Upload successfully", Toast.LENGTH_LONG).show();
                    Log.e("Upload", "success");
                }

                @Override
                public void onFailure(RetrofitError error) {
                    // On failure the view keeps its previous image, but img0 already holds the new
                    // file name.
                    mProgress.dismiss();
                    Toast.makeText(EditCompany.this, "Upload failed", Toast.LENGTH_LONG).show();
                    Log.e("Upload", String.valueOf(error.getMessage()));
                }
            });
        }
    }

    /**
     * Back does nothing while an upload is running, and finishing is the only exit path otherwise.
     */
    @Override
    public void onBackPressed() {
        if (!CancelableCallback.runningProcess())
            finish();
    }

    /**
     * Returns the file path behind a gallery URI. It reads the first row of the media DATA column
     * and falls back to the URI's own path when there is no cursor or no row. A null URI gives
     * null.
     */
    public String getRealPathFromURIForGallery(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // moveToFirst is false for an empty result, which leads to the fallback below.
            String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
            cursor.close();
            if (path != null) {
                return path;
            }
        }
        return uri.getPath();
    }

    /**
     * Saves the camera target so a result that arrives after the activity is recreated still finds
     * its file.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Throws when no photo target exists yet; that case is caught and nothing is saved.
        try {
            savedInstanceState.putString("destination", savedFileDestination.getPath());
        } catch (Exception r) {

        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Restores the camera target only when one was saved; otherwise the field keeps its current
     * value.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String filePath = savedInstanceState.getString("destination");
        if (filePath != null) {
            savedFileDestination = new File(filePath);
        }

    }
    /**
     * Validates the form and posts the edited company. Validation runs in two groups, business
     * fields first and then identity fields, and either failure shows the same message.
     * Description, DescriptionAr and the social and web fields are optional.
     */
    void EditCom() {
        final EditText Name;
        final EditText NameAr;
        final EditText Email;
        EditText Phone;
        String Country;
        String City;
        Spinner CommercialActivitie;
        String Dept;
        EditText Password;
        EditText cPassword;
        final EditText LegalForm;
        final EditText Fax;
        final EditText EstablishmentDate;
        final EditText FinishedProjectNumber;
        final EditText CurrentProjectNumber;
        final EditText Manager;
        final EditText Description;
        final EditText DescriptionAr;
        final EditText Facebook;
        final EditText Youtube;
        final EditText Whatapp;
        final EditText Inestegram;
        final EditText Web;

        Name = (EditText) findViewById(R.id.Name);
        NameAr= (EditText) findViewById(R.id.NameAr);
        Email= (EditText) findViewById(R.id.Email);
        Phone= (EditText) findViewById(R.id.Phone);
        // -1, as the placeholder, while a list has not loaded
        Country=sCountry==null?"-1":CountryId[sCountry.getSelectedItemPosition()].toString();
        // A spinner left on its placeholder gives "-1", which fails the checks below just as a
        // list that never loaded does.
        City=sCity==null?"-1":CityId[sCity.getSelectedItemPosition()].toString();
        CommercialActivitie= (Spinner) findViewById(R.id.CommercialActivitie);
        Dept=sDept==null?"-1":DeptId[sDept.getSelectedItemPosition()].toString();
        Password= (EditText) findViewById(R.id.Password);
        cPassword= (EditText) findViewById(R.id.cPassword);
        LegalForm= (EditText) findViewById(R.id.LegalForm);
        Fax= (EditText) findViewById(R.id.Fax);
        EstablishmentDate= (EditText) findViewById(R.id.EstablishmentDate);
        FinishedProjectNumber= (EditText) findViewById(R.id.FinishedProjectNumber);
        CurrentProjectNumber= (EditText) findViewById(R.id.CurrentProjectNumber);
        Manager= (EditText) findViewById(R.id.Manager);
        Description= (EditText) findViewById(R.id.Description);
        DescriptionAr= (EditText) findViewById(R.id.DescriptionAr);
        Facebook= (EditText) findViewById(R.id.Facebook);
        Youtube= (EditText) findViewById(R.id.Youtube);
        Whatapp= (EditText) findViewById(R.id.Whatapp);
        Inestegram= (EditText) findViewById(R.id.Inestegram);
        Web= (EditText) findViewById(R.id.Web);


        // matches("") is true only for an empty string, so a field holding spaces passes. Position
        // 0 of the activity spinner is its placeholder.
        if (CommercialActivitie.getSelectedItemPosition() > 0 &&
                !LegalForm.getText().toString().matches("") &&
                !Fax.getText().toString().matches("") &&
                !EstablishmentDate.getText().toString().matches("") &&
                !FinishedProjectNumber.getText().toString().matches("") &&
                !CurrentProjectNumber.getText().toString().matches("") &&
                !Manager.getText().toString().matches("") &&
                !Dept.equals("-1")) {
            if (
                    !NameAr.getText().toString().matches("") &&
                            !Name.getText().toString().matches("") &&
                            !Email.getText().toString().matches("") &&
                            !Phone.getText().toString().matches("") &&
                            !Password.getText().toString().matches("") &&
                            !cPassword.getText().toString().matches("") &&
                            !Country.equals("-1") &&
                            !City.equals("-1")) {

                // Exact string equality, so case and trailing spaces count.
                if (Password.getText().toString().equals(cPassword.getText().toString())) {
                    CompanyRequestEdit request = new CompanyRequestEdit();
                    request.Id=Id;
                    request.NameAr = NameAr.getText().toString(); request.Name = Name.getText().toString();
                    request.Email = Email.getText().toString(); request.Phone = Phone.getText().toString();
                    // Safe to index here because the checks above have made sure each of these
                    // spinners exists.
                    request.Country = CountryId[sCountry.getSelectedItemPosition()].toString();
                    request.City = CityId[sCity.getSelectedItemPosition()].toString();
                    request.CommercialActivitie = CommercialId[sCommercial.getSelectedItemPosition()].toString();
                    request.Dept = DeptId[sDept.getSelectedItemPosition()].toString(); request.Password = Password.getText().toString();
                    request.LegalForm = LegalForm.getText().toString(); request.Fax = Fax.getText().toString();
                    request.EstablishmentDate = EstablishmentDate.getText().toString(); request.FinishedProjectNumber = FinishedProjectNumber.getText().toString();
                    request.CurrentProjectNumber = CurrentProjectNumber.getText().toString(); request.Manager = Manager.getText().toString();
                    request.Description = Description.getText().toString(); request.DescriptionAr = DescriptionAr.getText().toString();
                    request.Facebook = Facebook.getText().toString(); request.Youtube = Youtube.getText().toString();
                    request.Whatapp = Whatapp.getText().toString(); request.Inestegram = Inestegram.getText().toString();
                    // Coordinates are empty strings unless the map screen returned a result.
                    request.Web = Web.getText().toString(); request.Langitude = Langitude; request.Longtude = Longtude;
                    request.Photo = img0;

                    Gson gson = new Gson ();
                    // Volley Post Request
                    RequestQueue mRequestQueue = Volley.newRequestQueue(this);
                    // If building the JSON body throws, this stays null.
                    JsonObjectRequest jsonObject = null;
                    try {
                        // Gson turns the request object into JSON text, which is parsed into the
                        // JSONObject body Volley sends.
                        jsonObject=new JsonObjectRequest(
                                com.android.volley.Request.Method.POST,
                                RequestModel.URL+"Default/EditCompany",
                                new JSONObject(gson.toJson(request)),
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // Any JSON reply counts as success. CompanyHome gets the
                                        // same three extras and this screen finishes, so back does
                                        // not return to the form.
                                        Toast.makeText(EditCompany.this, R.string.InformationUpdated, Toast.LENGTH_LONG).show();
                                        Intent home = new Intent(EditCompany.this,CompanyHome.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Id",Id);
                                        bundle.putString("Paied",Paied);
                                        bundle.putString("Approved",Approved);
                                        home.putExtras(bundle);
                                        startActivity(home);
                                        finish();
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A VolleyError can have a null message, in which case the
                                        // toast is empty.
                                        Toast.makeText(EditCompany.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Same no-retry policy as the GET requests.
                    jsonObject.setRetryPolicy(new DefaultRetryPolicy(0,
                            -1,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    mRequestQueue.add(jsonObject);
                }else
                    Toast.makeText(this, R.string.PasswordConfirmationNotValid, Toast.LENGTH_LONG).show();
            }else
                Toast.makeText(this, R.string.PleaseCompleteDate, Toast.LENGTH_LONG).show();
        }else

            Toast.makeText(this, R.string.PleaseCompleteDate, Toast.LENGTH_LONG).show();

    }
}
