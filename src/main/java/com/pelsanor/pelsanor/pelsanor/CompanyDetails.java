/*
 * Shows one company's profile screen. It reads Id and ComId from the launching intent and fetches
 * the company record for ComId each time the screen resumes. It then fills the name, description,
 * department, rating, a distinguished marker and a picture, choosing fields by the language stored
 * under "Lan". Five tappable areas and the details button each open another screen, and all of
 * them pass the same Id and ComId pair. Volley delivers the response on the main thread, which is
 * why the callbacks can set views directly.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyDetails extends AppCompatActivity {
    /**
     * Id and ComId are copied from the launching intent's extras and forwarded unchanged to every
     * screen opened here; only ComId is sent to the server.
     */
    String Id;
    String ComId;
    /**
     * Language code from shared preferences; any value containing "en" selects the English JSON
     * fields, anything else the Ar-suffixed ones.
     */
    String lan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_details);
        // Requires the intent to carry extras; a key absent from them leaves its field null, and a
        // null ComId is appended to the request URL as the text "null".
        Bundle b = CompanyDetails.this.getIntent().getExtras();
        Id = b.getString("Id");
        ComId = b.getString("ComId");

        SharedPreferences sh = getSharedPreferences("Shared", MODE_PRIVATE);
        // "en" is the fallback when no language has been saved, so without a stored choice the
        // English fields are shown.
        lan = sh.getString("Lan", "en");

        LinearLayout AddRate = (LinearLayout) findViewById(R.id.AddRate);

        // Each navigation listener below builds a new Bundle with the same two keys, so every
        // opened screen receives the same Id and ComId pair.
        AddRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(CompanyDetails.this, AddRate.class);
                Bundle b = new Bundle();
                b.putString("Id", Id);
                b.putString("ComId", ComId);
                myIntent.putExtras(b);
                CompanyDetails.this.startActivity(myIntent);
            }
        });

        LinearLayout Comments = (LinearLayout) findViewById(R.id.Comments);

        Comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(CompanyDetails.this, Comments.class);

                Bundle b = new Bundle();
                b.putString("Id", Id);
                b.putString("ComId", ComId);
                myIntent.putExtras(b);
                CompanyDetails.this.startActivity(myIntent);
            }
        });

        ImageButton Pro = (ImageButton) findViewById(R.id.Projects);

        Pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(CompanyDetails.this, Projects.class);

                Bundle b = new Bundle();
                b.putString("Id", Id);
                b.putString("ComId", ComId);
                myIntent.putExtras(b);
                CompanyDetails.this.startActivity(myIntent);
            }
        });

        ImageButton Cha = (ImageButton) findViewById(R.id.Charts);

        Cha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(CompanyDetails.this, Charts.class);

                Bundle b = new Bundle();
                b.putString("Id", Id);
                b.putString("ComId", ComId);
                myIntent.putExtras(b);
                CompanyDetails.this.startActivity(myIntent);
            }
        });

        ImageButton Des = (ImageButton) findViewById(R.id.Designs);

        Des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(CompanyDetails.this, Designs.class);

                Bundle b = new Bundle();
                b.putString("Id", Id);
                b.putString("ComId", ComId);
                myIntent.putExtras(b);
                CompanyDetails.this.startActivity(myIntent);
            }
        });


        // The details button delegates to cont(), which opens the contacts screen with the same
        // pair.
        Button But = (Button) findViewById(R.id.BtnDetails);
        But.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cont();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the data whenever the screen comes back to
        // the foreground, for example after returning from one of the screens opened here.
        GetCompanyDetail();
    }

    /**
     * Shows the main progress bar, sends one GET for ComId and hides the bar on success, on any
     * exception in the try block and on a Volley error.
     */
    void GetCompanyDetail() {
        final ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar);
        progressbar.setVisibility(View.VISIBLE);
        // A fresh request queue is created on each call.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/GetCompanyDetails?Id=" + ComId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    final ProgressBar prog = (ProgressBar) findViewById(R.id.ImagePro);
                    TextView Name = (TextView) findViewById(R.id.Name);
                    TextView Desc = (TextView) findViewById(R.id.Description);
                    ImageView Img = (ImageView) findViewById(R.id.Image);
                    RatingBar rate = (RatingBar) findViewById(R.id.ratingBar);
                    TextView dept = (TextView) findViewById(R.id.Department);
                    ImageView star = (ImageView) findViewById(R.id.star);
                    // The response must be a JSON array whose first element is the company; an
                    // empty array makes getJSONObject(0) throw, which ends in the catch and the
                    // no-internet toast.
                    JSONArray arr = new JSONArray(response);
                    JSONObject obj = arr.getJSONObject(0);

                    Name.setText(lan.contains("en") ? obj.getString("Name") : obj.getString("NameAr"));
                    // The rate arrives as a string and is parsed, e.g. "3.5" sets a rating of 3.5;
                    // a non-numeric value throws and falls into the catch.
                    rate.setRating(Float.parseFloat(obj.getString("Rate")));
                    // Only a "Star" value containing "Yes" changes anything; otherwise the star
                    // icon and its text keep the state the layout gives them.
                    if (obj.getString("Star").contains("Yes")) {
                        star.setVisibility(View.VISIBLE);
                        TextView startText = (TextView) findViewById(R.id.StarText);
                        // The label is fixed English or Arabic text, chosen by the same language
                        // test as the JSON fields.
                        startText.setText(lan.contains("en") ? "Is Distinguished" : "تم تميزها ");
                    }
                    Desc.setText(lan.contains("en") ? obj.getString("Description") : obj.getString("DescriptionAr"));
                    dept.setText(lan.contains("en") ? obj.getString("Department") : obj.getString("DepartmentAr"));


                    // The image path from the response has every ".." removed before it is
                    // appended to the fixed host prefix, e.g. "../img/a.png" becomes "/img/a.png".
                    // Picasso loads it asynchronously, and only a successful load hides the
                    // separate image spinner.
                    Picasso.get().load("http://images.example" + obj.getString("Image").replace("..", "")).into(Img,
                            new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    prog.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                }
                            });
                    // The main bar is hidden as soon as the text is filled, without waiting for
                    // the picture, which has its own spinner.
                    progressbar.setVisibility(View.GONE);
                } catch (Exception e) {
                    progressbar.setVisibility(View.GONE);
                    // Any exception while parsing or binding, not only a network problem, shows
                    // the no-internet message.
                    Toast.makeText(CompanyDetails.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressbar.setVisibility(View.GONE);
                Toast.makeText(CompanyDetails.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        // Zero initial timeout and -1 as the retry limit; with DefaultRetryPolicy a limit below
        // one means a failed attempt is not retried.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }


    /**
     * Opens the company contacts screen with the same Id and ComId extras as the other navigation
     * targets.
     */
    void cont() {
        Intent myIntent = new Intent(CompanyDetails.this, CompanyContacts.class);
        Bundle b = new Bundle();
        b.putString("Id", Id);
        b.putString("ComId", ComId);
        myIntent.putExtras(b);
        CompanyDetails.this.startActivity(myIntent);
    }
}
