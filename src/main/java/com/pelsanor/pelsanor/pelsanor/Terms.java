/*
 * Shows the terms text, loaded from the server in the saved language. onCreate reads the language
 * code from the "Shared" preferences, then Getterms issues one GET and renders the English or
 * Arabic field of the first array element as HTML. The progress bar is visible while the request
 * runs and hidden on each of the three outcomes: success, parse failure and network error.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

public class Terms extends AppCompatActivity {

    /**
     * Language code from preferences, "en" if none is stored.
     */
    String lan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        SharedPreferences pre = getSharedPreferences("Shared", MODE_PRIVATE);
        lan = pre.getString("Lan", "en");
        Getterms();
    }

    void Getterms() {

        // Final so the callbacks can hide it however the request ends.
        final ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar);
        progressbar.setVisibility(View.VISIBLE);

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest sr = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/GetTerms", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any failure here lands in the catch, which hides the progress bar and says so.
                try {
                    TextView body = (TextView) findViewById(R.id.Name);
                    JSONArray ja = new JSONArray(response);
                    // Only the first element is read; an empty array throws here and takes the
                    // catch path.
                    JSONObject obj = ja.getJSONObject(0);
                    // contains rather than equals, so any code holding "en" picks English; every
                    // other code picks the TermsAr field.
                    String bodytxt = lan.contains("en") ? obj.getString("Terms") : obj.getString("TermsAr");
                    // Removes double quotes and the two-character sequences backslash-n and
                    // backslash-r left as literal text; the HTML tags in the text then give the
                    // layout.
                    bodytxt = bodytxt.replace("\"", "").replace("\\n", "").replace("\\r", "");
                    body.setText(Html.fromHtml(bodytxt));

                    progressbar.setVisibility(View.GONE);

                } catch (Exception e) {
                    progressbar.setVisibility(View.GONE);
                    Toast.makeText(Terms.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                progressbar.setVisibility(View.GONE);
                Toast.makeText(Terms.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });

        // Zero initial timeout and a retry count of -1, so Volley does not resend after a failure.
        sr.setRetryPolicy(new DefaultRetryPolicy(

                0,

                -1,

                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(sr);

    }

}
