/*
 * Shows one project's name, price, description and four photos, all fetched from the backend.
 * onCreate reads the UI language from the "Shared" preferences and the project id from the intent,
 * then calls GetProject. GetProject sends a single GET whose JSON reply fills the views, and the
 * language decides whether Name or NameAr is shown.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class ProjectDetails extends AppCompatActivity {

    String Id;
    String ProjId;
    /**
     * Stored UI language, defaulting to "en". Any value containing "en" selects the English
     * fields; anything else selects the Arabic ones.
     */
    String lan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_details);


        SharedPreferences spf = getSharedPreferences("Shared", MODE_PRIVATE);
        lan = spf.getString("Lan","en");
        Bundle b = getIntent().getExtras();
        Id=b.getString("Id");
        ProjId=b.getString("ProjId");
        GetProject();
    }

    /**
     * Shows the spinner, then requests Default/GetProjectDetails for ProjId. The spinner is hidden
     * again on success, on a parse failure and on a network error.
     */
    void GetProject() {

        final ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar);
        progressbar.setVisibility(View.VISIBLE);

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/GetProjectDetails?Id=" + ProjId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressbar.setVisibility(View.GONE);
                try {
                    JSONObject Projectdata = new JSONObject(response);

                    TextView pName = (TextView) findViewById(R.id.Name);
                    // Example: with lan "en" the Name field follows the localized label and " : ";
                    // with "ar" the NameAr field is shown instead.
                    pName.setText(getResources().getString(R.string.ProjectName)+" : "+Projectdata.getString(lan.contains("en") ? "Name" : "NameAr"));


                    TextView pPrice = (TextView) findViewById(R.id.Price);
                    pPrice.setText(getResources().getString(R.string.Price)+" : "+Projectdata.getString("Price"));


                    TextView pDesc = (TextView) findViewById(R.id.Description);
                    ImageView img1 = (ImageView) findViewById(R.id.img1);
                    ImageView img2 = (ImageView) findViewById(R.id.img2);
                    ImageView img3 = (ImageView) findViewById(R.id.img3);
                    ImageView img4 = (ImageView) findViewById(R.id.img4);

                    pDesc.setText(getResources().getString(R.string.Description)+" : "+Projectdata.getString("Description"));
                    // Photo paths come back relative. Every ".." is removed and the rest is
                    // appended to the backend host, so "../img/a.jpg" loads from the host plus
                    // "/img/a.jpg".
                    Picasso.get().load("http://backend.example"+Projectdata.getString("Photo1").replace("..","")).into(img1);
                    Picasso.get().load("http://backend.example"+Projectdata.getString("Photo2").replace("..","")).into(img2);
                    Picasso.get().load("http://backend.example"+Projectdata.getString("Photo3").replace("..","")).into(img3);
                    Picasso.get().load("http://backend.example"+Projectdata.getString("Photo4").replace("..","")).into(img4);


                    progressbar.setVisibility(View.GONE);
                }
                catch (Exception ex)
                {
                    // A missing JSON key or a malformed body ends up here and is reported with the
                    // same no-internet message as a network failure.
                    progressbar.setVisibility(View.GONE);
                    Toast.makeText(ProjectDetails.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressbar.setVisibility(View.GONE);
                // Unlike the parse-failure path, this toast joins a fixed literal with Volley's
                // error message.
                Toast.makeText(ProjectDetails.this, "خدمه الانترنت موقوفه يرجي المحاوله مره اخرى"+error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
        // A timeout of 0 and a retry limit of -1 mean the request is not retried after a failure.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);

    }
}
