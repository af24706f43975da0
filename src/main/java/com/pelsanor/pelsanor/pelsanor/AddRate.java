/*
 * Sends the user's star rating for a company to the server and closes on success. The user Id and
 * company ComId come from the launching Intent; a tap on the AddRate button builds one Volley GET
 * carrying both ids and the rating. The response listener shows a toast and finishes the screen,
 * while the error listener only shows a toast.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class AddRate extends AppCompatActivity {
    String Id;
    String ComId;
    String lan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rate);

        Bundle extras = getIntent().getExtras();

        Id= extras.getString("Id");
        ComId= extras.getString("ComId");

        SharedPreferences preferences=getSharedPreferences("Shared", MODE_PRIVATE);
        lan=preferences.getString("Lan","en");

        Button AddRate=(Button)findViewById(R.id.AddRate);
        AddRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addratef();
            }
        });
    }


    void addratef()
    {
        RatingBar Rating=(RatingBar)findViewById(R.id.Rating);
        // getRating returns a float, so the concatenation gives strings such as "4.0" or "3.5".
        String rate=""+Rating.getRating();


        RequestQueue queue = Volley.newRequestQueue(this);
        // replace(".0","") trims whole-star values, e.g. "4.0" becomes "4", while "3.5" has no
        // ".0" and stays as it is; the response body is not read.
        StringRequest sr = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/AddRate?UserId=" + Id + "&ComId=" + ComId+"&Rate="+rate.replace(".0",""), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Toast.makeText(AddRate.this, R.string.RateAdded, Toast.LENGTH_SHORT).show();
                    finish();
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AddRate.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();

            }
        });
        // Same policy as the other screens: no retries, and 0 is passed as the timeout.
        sr.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }
}
