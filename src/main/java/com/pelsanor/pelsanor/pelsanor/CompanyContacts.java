/*
 * Shows one company's contact card and links to its rating, comments, message and map screens. The
 * intent extras give Id and ComId, and every resume re-fetches the company by ComId. The views are
 * filled from the first element of the response. The language preference picks English or Arabic
 * keys for name, address and department. Three link rows pass the same Id and ComId to their
 * screens. The map row gets its listener during a load and builds a directions link from the
 * loaded coordinates.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyContacts extends AppCompatActivity {

    /**
     * Both come from the launching intent and are passed on unchanged to AddRate, Comments and
     * FromClientMessage.
     */
    String Id,ComId;
    /**
     * Read once in onCreate from 'Lan', with 'en' as the default. Any value containing "en"
     * selects the English keys.
     */
    String lan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_contacts);



        Bundle bundle = getIntent().getExtras();
        Id = bundle.getString("Id");
        ComId = bundle.getString("ComId");



        SharedPreferences shared = getSharedPreferences("Shared", MODE_PRIVATE);
        lan = (shared.getString("Lan", "en"));



        // Opens AddRate with Id and ComId. No result is requested back.
        LinearLayout AddRate = findViewById(R.id.AddRate);
        AddRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(CompanyContacts.this, AddRate.class);
                Bundle bundle = new Bundle();
                bundle.putString("Id",Id);
                bundle.putString("ComId",ComId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        // Comments.class below is a class literal, so it names the Comments activity even though
        // this local has the same name.
        LinearLayout Comments = findViewById(R.id.Comments);
        Comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(CompanyContacts.this, Comments.class);
                Bundle bundle = new Bundle();
                bundle.putString("Id",Id);
                bundle.putString("ComId",ComId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Opens FromClientMessage with the same two ids.
        LinearLayout Appointment = findViewById(R.id.Appointment);
        Appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(CompanyContacts.this, FromClientMessage.class);
                Bundle bundle = new Bundle();
                bundle.putString("Id",Id);
                bundle.putString("ComId",ComId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


    }

    /**
     * Re-fetches on every resume, so values changed on the screens opened from here are loaded
     * again on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GetCompanyDetail();
    }

    void GetCompanyDetail()
    {
        // The progress bar is shown on start. It is hidden at the end of the success path, in the
        // catch or in the error listener.
        final ProgressBar progressbar = findViewById(R.id.progressbar);
        progressbar.setVisibility(View.VISIBLE);
        // A fresh request queue is created on every call.
        RequestQueue queue = Volley.newRequestQueue(this);

        // ComId is sent as the Id parameter of the contacts endpoint.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,RequestModel.URL+"Default/GetCompanyContacts?Id="+ComId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {

                    final ProgressBar imagepro = (ProgressBar) findViewById(R.id.ImagePro);
                    TextView Name = findViewById(R.id.Name);
                    TextView Phone = findViewById(R.id.Phone);
                    TextView Email = findViewById(R.id.Email);
                    TextView Address = findViewById(R.id.Address);
                    TextView Facebook = findViewById(R.id.Facebook);
                    TextView Youtube = findViewById(R.id.Youtube);
                    TextView Inestegram = findViewById(R.id.Inestegram);
                    TextView Web = findViewById(R.id.Web);
                    ImageView Image = findViewById(R.id.Image);
                    RatingBar rating = findViewById(R.id.ratingBar);
                    TextView Department = findViewById(R.id.Department);
                    ImageView star = findViewById(R.id.star);

                    JSONArray jsn = new JSONArray(s);


                        // Only the first element is used. An empty array makes getJSONObject(0)
                        // throw, which is caught below.
                        JSONObject jsnobject = jsn.getJSONObject(0);


                        String name ;
                        // The test uses contains, so "en" reads "Name", while a value such as "ar"
                        // reads "NameAr".
                        if(lan.contains("en")) {
                            name = "Name";
                        }else
                        {
                            name="NameAr";
                        }


                    // Each getString throws if its key is absent. That skips every later step,
                    // including the map listener and the image, and lands in the catch.
                    Name.setText(jsnobject.getString(name));
                        Phone.setText(jsnobject.getString("Phone"));
                        Email.setText(jsnobject.getString("Email"));
                        Facebook.setText(jsnobject.getString("Facebook"));
                        Youtube.setText(jsnobject.getString("Youtube"));
                        Inestegram.setText(jsnobject.getString("Inestegram"));
                        Web.setText(jsnobject.getString("Web"));



                    // The listener captures jsnobject and reads "Langitude" and "Longtude" only
                    // when tapped. They are joined by a comma as the daddr value. Each load sets a
                    // new listener holding that load's object.
                    LinearLayout ToMap = findViewById(R.id.ToMap);
                    ToMap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = null;
                            try {
                                intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://maps.google.com/maps?daddr="+jsnobject.getString("Langitude")+","+jsnobject.getString("Longtude")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);

                        }
                    });



                        String AddressS;
                        if(lan.contains("en")) {
                            AddressS = "Address";
                        }else
                        {
                            AddressS="AddressAr";
                        }

                        Address.setText(jsnobject.getString(AddressS));
                        // "Rate" must be a numeric string. A value like "abc" throws
                        // NumberFormatException, which skips the star, department and image.
                        rating.setRating(Float.parseFloat(jsnobject.getString("Rate")));
                        // The star and its caption change only when "Star" contains "Yes". Any
                        // other value leaves them as the layout defines them.
                        if(jsnobject.getString("Star").contains("Yes"))
                        {
                            star.setVisibility(View.VISIBLE);
                            TextView StarText = findViewById(R.id.StarText);


                            if(lan.contains("en")) {
                                StarText.setText("Is Distinguished");
                            }else
                            {
                                StarText.setText("تم تميزها ");
                            }
                        }
                        if(lan.contains("en")){
                            Department.setText(jsnobject.getString("Department"));
                        }else
                        {
                            Department.setText(jsnobject.getString("DepartmentAr"));
                        }

                        // The image path gets the same treatment as in the company list: every
                        // ".." is removed and the host is prefixed. For example, "../img/a.png"
                        // becomes the host followed by "/img/a.png".
                        Picasso.get().load("http://app.example"+jsnobject.getString("Image").replace("..","")).into(Image, new Callback() {
                            @Override
                            public void onSuccess() {
                                imagepro.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });






                    // Reached only after every field, the map listener and the image request above
                    // have been set up.
                    progressbar.setVisibility(View.GONE);
                }
                catch (Exception ee){
                    progressbar.setVisibility(View.GONE);
                    Toast.makeText(CompanyContacts.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressbar.setVisibility(View.GONE);
                Toast.makeText(CompanyContacts.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        // Passes a 0 ms timeout and a retry count of -1 to Volley; with a negative count no retry
        // is made.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }
}
