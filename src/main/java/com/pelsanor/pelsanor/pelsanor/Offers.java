/*
 * Fetches the offers list from the server and shows each offer's name, description and image in a
 * RecyclerView, using English or Arabic fields according to the saved "Lan" preference. GetOffers
 * sends one GET request, and its listener fills four parallel lists (names, descriptions, ids,
 * image paths) from the JSON array, hides the progress bar and attaches the adapter. The adapter
 * counts only the names. Each holder reads the activity's lists by position and loads its image
 * with Picasso, hiding that row's spinner once the image arrives. A request error shows the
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Offers extends AppCompatActivity {
    RecyclerView recy;
    Enadabter recadapter;
    ArrayList<String> Data,Descriptions;
    /**
     * Image holds each offer's image path as the server sends it, which Binddata appends to a
     * fixed image host.
     */
    ArrayList<String> Image,Ids;
    String lan;
    ProgressBar pro;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        SharedPreferences pre = getSharedPreferences("Shared", Context.MODE_PRIVATE);
        // Any stored value containing "en" selects the English fields; a missing preference counts
        // as "en".
        lan = pre.getString("Lan", "en");
        pro =(ProgressBar)findViewById(R.id.progressbar);
        GetOffers();
    }
    void GetOffers() {
        RequestQueue queue = Volley.newRequestQueue(this);  // this = context
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, RequestModel.URL+"Default/GetOffers", new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String Result) {
                try{
                    JSONArray js=new JSONArray(Result);
                    Descriptions = new ArrayList<>();
                    Data = new ArrayList<>();
                    Image=new ArrayList<>();
                    Ids=new ArrayList<>();
                    for(int i=0;i<js.length();i++){
                        JSONObject jsb=js.getJSONObject(i);
                        // Every item needs all four keys; a missing one throws into the empty
                        // catch block, leaving the activity's progress bar visible and no list
                        // attached.
                        Data.add(jsb.getString(lan.contains("en") ? "Name" : "NameAr"));
                        Descriptions.add(jsb.getString(lan.contains("en") ? "Description" : "DescriptionAr"));
                        Ids.add(jsb.getString("Id"));
                        Image.add(jsb.getString("Image"));
                    }

                    pro.setVisibility(View.GONE);
                    recy = (RecyclerView) findViewById(R.id.recy);
                    recadapter = new Offers.Enadabter(Data,Image);

                    recy.setLayoutManager(new LinearLayoutManager(Offers.this));
                    recy.setAdapter(recadapter);
                    // A one-shot pre-draw listener fades in the rows laid out on the first frame,
                    // each 50 ms after the one before and lasting 2 s, then removes itself so
                    // later frames are untouched.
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
pro.setVisibility(View.GONE);
                }catch(Exception ex){

                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Offers.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        // -1 retries means a failed request is not repeated, and Volley passes the 0 ms timeout to
        // the connection, where 0 means no time limit.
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
        ImageView image;

        /**
         * This row's own spinner, shadowing the activity's pro field; it stays visible until the
         * image loads.
         */
        ProgressBar pro;

        public Enholder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.name);
            desc = (TextView) v.findViewById(R.id.desc);
            image = (ImageView)v.findViewById(R.id.image);
            pro =(ProgressBar)v.findViewById(R.id.progressbar);

        }

        /**
         * Reads position n from the activity's Data, Descriptions and Image lists, so they must
         * line up with the adapter's count.
         */
        void Binddata(final Integer n) {


            title.setText(Data.get(n));
            desc.setText(Descriptions.get(n));
            // Every ".." is removed from the path before it is appended to the host, e.g.
            // "../Images/a.jpg" becomes "/Images/a.jpg"; if loading fails, the row's spinner stays
            // visible.
            Picasso.get().load("http://images.example"+Image.get(n).replace("..","")).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    pro.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {

                }
            });
    itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    });
        }
    }

    private class Enadabter extends RecyclerView.Adapter<Enholder> {

        ArrayList<String> OffersData;
        ArrayList<String> OffersImage;

        /**
         * The adapter keeps its own references to the lists, but only OffersData feeds the item
         * count.
         */
        public Enadabter(ArrayList<String> OffersData,ArrayList<String> OffersImage) {
            this.OffersData = OffersData;
            this.OffersImage = OffersImage;
        }

        @Override
        public Enholder onCreateViewHolder(ViewGroup parent, int i) {
            View v = getLayoutInflater().inflate(R.layout.offerlistitem, parent, false);
            return new Enholder(v);
        }

        @Override
        public void onBindViewHolder(Enholder holder, int position) {
            holder.Binddata(position);

        }


        @Override
        public int getItemCount() {
            return OffersData.size();


        }

        /**
         * Replaces both stored lists and redraws every row; holders still read the activity's
         * lists, so those must change as well.
         */
        public void updateList(ArrayList<String> OffersData, ArrayList<String>OffersImage) {
            this.OffersData = OffersData;
            this.OffersImage=OffersImage;

            notifyDataSetChanged();
        }
    }
}
