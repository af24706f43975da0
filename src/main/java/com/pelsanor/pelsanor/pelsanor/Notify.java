/*
 * Downloads the notification list from the server and shows each entry's name and description in a
 * RecyclerView, in English or Arabic depending on the saved "Lan" preference. onCreate reads the
 * language, then GetNotifications sends one GET request; its listener parses the JSON array into
 * the parallel Name and Descriptions lists, hides the progress bar and attaches the adapter. The
 * adapter counts only Name, while each holder reads both lists by position from the activity, so
 * the two must stay the same length. A request error, or a reply that fails to parse, shows the
 * NoInternet message.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notify extends AppCompatActivity {
    RecyclerView recy;
    Enadabter recadapter;
    String ComId, Id;
    ArrayList<String> Name, Descriptions;
    ProgressBar pro;
    /**
     * Language code, "en" when no preference has been saved.
     */
    static String lan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        SharedPreferences pre = getSharedPreferences("Shared", Context.MODE_PRIVATE);
        // Any stored value containing "en" selects the English fields; every other value selects
        // the Arabic ones.
        lan = pre.getString("Lan", "en");
        GetNotifications();
    }
    void GetNotifications() {
        pro = (ProgressBar)findViewById(R.id.progressbar);
        RequestQueue queue = Volley.newRequestQueue(this);  // this = context
        // Volley calls both listeners on the main thread, so they can touch the views directly.
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/GetNotify", new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String Result) {
                try {
                    JSONArray js = new JSONArray(Result);
                    // Both lists are rebuilt on each response, so a repeated call replaces the
                    // data instead of appending to it.
                    Name = new ArrayList<>();
                    Descriptions = new ArrayList<>();
                    for (int i = 0; i < js.length(); i++) {
                        JSONObject jsb = js.getJSONObject(i);
                        // Each item needs the name and description keys for the chosen language; a
                        // missing key throws, the catch block runs and no list is attached.
                        Name.add(jsb.getString(lan.contains("en") ? "Name" : "NameAr"));
                        Descriptions.add(jsb.getString(lan.contains("en") ? "Description" : "DescriptionAr"));

                    }
                    pro.setVisibility(View.GONE);
                    recy = (RecyclerView) findViewById(R.id.recy);
                    recadapter = new Enadabter(Name);
                    recy.setLayoutManager(new LinearLayoutManager(Notify.this));
                    recy.setAdapter(recadapter);
                    // A one-shot pre-draw listener: it removes itself on the first pass, then
                    // fades in the rows laid out at that moment, each starting 50 ms after the one
                    // before (row 3 at 150 ms) and lasting 2 s. Returning true lets that frame
                    // draw.
                    recy.getViewTreeObserver()
                            .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    recy.getViewTreeObserver().removeOnPreDrawListener(this);
                                    for (int i = 0; i < recy.getChildCount(); i++) {
                                        View v = recy.getChildAt(i);
                                        v.setAlpha(0.0f);
                                        v.animate().alpha(1.0f)
                                                .setDuration(2000)
                                                .setStartDelay(i * 50)
                                                .start();
                                    }
                                    return true;
                                }
                            });
                } catch (Exception ex) {
                    pro.setVisibility(View.GONE);
                    Toast.makeText(Notify.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Notify.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        // With -1 retries the first failure is never retried, and Volley's HTTP stack hands the 0
        // ms timeout to the connection, where 0 means no time limit.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Add the request to the RequestQueue.
        queue.add(jsObjRequest);
    }
    private class Enholder extends RecyclerView.ViewHolder {


        TextView title;
        TextView desc;


        public Enholder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.Name);
            desc = (TextView) v.findViewById(R.id.Comment);


        }

        /**
         * Reads position n from the activity's Name and Descriptions, not from the adapter's list,
         * so those fields must hold the data the adapter was built with.
         */
        void Binddata(final Integer n) {

            title.setText(Name.get(n));
            desc.setText(Descriptions.get(n));


        }
    }

    private class Enadabter extends RecyclerView.Adapter<Enholder> {

        /**
         * Used only for the item count.
         */
        ArrayList<String> NotifyData;


        public Enadabter(ArrayList<String> data) {
            NotifyData = data;

        }

        @Override
        public Enholder onCreateViewHolder(ViewGroup parent, int i) {
            View v = getLayoutInflater().inflate(R.layout.commentitem, parent, false);
            return new Enholder(v);
        }

        @Override
        public void onBindViewHolder(Enholder holder, int position) {
            holder.Binddata(position);

        }


        @Override
        public int getItemCount() {
            return NotifyData.size();


        }

        /**
         * Swaps the counted list and redraws every row; holders still read Name and Descriptions,
         * so those fields must change along with it.
         */
        public void updateList(ArrayList<String> data) {
            NotifyData = data;

            notifyDataSetChanged();
        }
    }
}
