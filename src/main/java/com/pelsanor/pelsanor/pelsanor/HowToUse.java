/*
 * Loads the usage instructions from the server and shows them as formatted HTML. onCreate reads
 * the stored language code and calls Gethowtouse. Gethowtouse takes the first element of the
 * returned JSON array and picks the English or Arabic field.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

public class HowToUse extends AppCompatActivity {
    String lan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);
        SharedPreferences pre = getSharedPreferences("Shared", MODE_PRIVATE);
        // The default "en" applies when no language has been stored.
        lan = pre.getString("Lan", "en");
        Gethowtouse();
    }
    /**
     * The progress bar is shown here and hidden on every outcome: success, a parse failure or a
     * network error.
     */
    void Gethowtouse(){
        final ProgressBar pro = (ProgressBar)findViewById(R.id.progressbar);
        pro.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET,
                RequestModel.URL+"Default/GetHowToUse",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try
                        {
                            TextView howtouse = (TextView)findViewById(R.id.Name);
                            JSONArray js = new JSONArray(response);
                            // Only the first element is used; an empty array throws here and ends
                            // in the catch below.
                            JSONObject jo = js.getJSONObject(0);
                            // Removes double quotes and the two-character sequences backslash-n
                            // and backslash-r before rendering, so "Line1\nLine2" written with a
                            // literal backslash becomes "Line1Line2". Line breaks must therefore
                            // come from HTML tags.
                            howtouse.setText(Html.fromHtml(lan.contains("en") ?
                                    jo.getString("HowToUse").replace("\"","").replace("\\n","").replace("\\r","") :
                                    jo.getString("HowToUseAr").replace("\"","").replace("\\n","").replace("\\r","")));
                            pro.setVisibility(View.GONE);
                        }catch (Exception ex){
                            pro.setVisibility(View.GONE);
                            Toast.makeText(HowToUse.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pro.setVisibility(View.GONE);
                        Toast.makeText(HowToUse.this,R.string.NoInternet,Toast.LENGTH_SHORT).show();
                    }
                });
        // Zero initial timeout and a retry count of -1, so the request is not resent.
        sr.setRetryPolicy(new DefaultRetryPolicy( 0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }
}
