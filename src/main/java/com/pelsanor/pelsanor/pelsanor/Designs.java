/*
 * Shows a company's designs as a list, each row with a name and four photos. onCreate reads the
 * language setting and the company id, then GetDesigns fetches a JSON array and fills six parallel
 * lists that share one index per design. It then builds the adapter and fades the first rows in.
 * Enadabter sizes the list from the names, and Enholder reads the name and the four image paths
 * for the same position, so every list must stay the same length and order.
 */
package com.pelsanor.pelsanor.pelsanor;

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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Designs extends AppCompatActivity {
    /**
     * Id and ComId come from the launching intent's extras, and lan holds the stored language code
     * that chooses between the English and Arabic name fields.
     */
    String Id,ComId,lan;
    ProgressBar pro;
    /**
     * Parallel lists filled in GetDesigns: entry i of each one belongs to the same design, and
     * Enholder.Binddata relies on that shared index.
     */
    ArrayList<String> DesignsData,DesignsId,Image1,Image2,Image3,Image4;
    RecyclerView recy;
    Enadabter recadapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designs);
        pro = (ProgressBar)findViewById(R.id.progressbar);
        SharedPreferences pre = getSharedPreferences("Shared", MODE_PRIVATE);
        lan = pre.getString("Lan", "en");
        // The intent must carry extras, because getExtras returns null otherwise and the next line
        // would throw.
        Bundle bun = getIntent().getExtras();
        Id = bun.getString("Id");
        ComId = bun.getString("ComId");

        // Only the server's response builds the adapter, so the list stays empty with the progress
        // bar showing until the request completes.
        GetDesigns();
    }
    void GetDesigns(){
        RequestQueue queue = Volley.newRequestQueue(this);
        // Only ComId is sent to the server, so the designs listed are those returned for that
        // company id.
        StringRequest sr = new StringRequest(Request.Method.GET,
                RequestModel.URL+"Default/GetDesigns?Id="+ComId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray js = new JSONArray(response);
                            // New lists are made on each response, so a repeated call replaces the
                            // data instead of adding to it.
                            DesignsData = new ArrayList<>();
                            DesignsId = new ArrayList<>();
                            Image1 = new ArrayList<>();
                            Image2 = new ArrayList<>();
                            Image3 = new ArrayList<>();
                            Image4 = new ArrayList<>();
                            for (int i = 0; i < js.length(); i++) {
                                JSONObject jo = js.getJSONObject(i);
                                // Any language code containing "en" (for example "en", the
                                // default) shows the Name field, and every other code shows
                                // NameAr.
                                DesignsData.add(lan.contains("en") ?
                                        jo.getString("Name") :
                                        jo.getString("NameAr"));
                                // A missing key makes getString throw, which ends the loop and
                                // jumps to the catch below, so the list is never shown for that
                                // response.
                                DesignsId.add(jo.getString("Id"));
                                Image1.add(jo.getString("Photo1"));
                                Image2.add(jo.getString("Photo2"));
                                Image3.add(jo.getString("Photo3"));
                                Image4.add(jo.getString("Photo4"));
                            }
                            pro.setVisibility(View.GONE);
                            recy = (RecyclerView)findViewById(R.id.recy);
                            // The adapter gets a reference to DesignsData itself, not a copy.
                            recadapter = new Enadabter(DesignsData);
                            recy.setLayoutManager(new LinearLayoutManager(Designs.this));
                            recy.setAdapter(recadapter);
                            // The pre-draw listener runs after the first rows are laid out, which
                            // is the first point where their child views exist to be faded in.
                            recy.getViewTreeObserver()
                                    .addOnPreDrawListener(
                                            new ViewTreeObserver.OnPreDrawListener() {
                                                @Override
                                                public boolean onPreDraw() {
                                                    // Removing the listener first makes the fade run
                                                    // once rather than before every later frame.
                                                    recy.getViewTreeObserver().removeOnPreDrawListener(this);
                                                    // Only children already laid out are animated, so
                                                    // rows that scroll in later appear without a fade.
                                                    for (int i = 0; i < recy.getChildCount(); i++) {
                                                        View v = recy.getChildAt(i);
                                                        v.setAlpha(0.0f);
                                                        v.animate().alpha(1.0f)
                                                                .setDuration(2000)
                                                                .setStartDelay(i * 50)
                                                                .start();
                                                    }
                                                    // Returning true lets the pending frame draw.
                                                    return true;
                                                }
                                            });
                        }catch (Exception ex){
                            pro.setVisibility(View.GONE);
                            Toast.makeText(Designs.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Designs.this,R.string.NoInternet,Toast.LENGTH_SHORT).show();
                    }
                });
        // A zero initial timeout and a retry count of -1 mean a failed attempt goes to the error
        // listener without being sent again.
        sr.setRetryPolicy(new DefaultRetryPolicy( 0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }
    /**
     * Adapter over the design names; it holds only the names, and the rows read photos from the
     * activity's image lists by the same position.
     */
    private class Enadabter extends RecyclerView.Adapter<Enholder> {

        ArrayList<String> DesignsData;

        public Enadabter(ArrayList<String> DesignsData) {
            this.DesignsData = DesignsData;
        }

        @Override
        public Enholder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.chartitem, parent, false);
            return new Enholder(view);
        }

        @Override
        public void onBindViewHolder(Enholder holder, int position) {
            holder.Binddata(position);
        }

        @Override
        public int getItemCount() {
            return DesignsData.size();
        }
        /**
         * Swaps in a new name list and redraws all rows; the image lists are not replaced, so the
         * new list must still line up with them by index.
         */
        public void updateList(ArrayList<String> list){
            DesignsData = list;
            notifyDataSetChanged();
        }
    }
    /**
     * Holds one row's title, its four image views and a progress bar for each image.
     */
    private class Enholder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image1,image2,image3,image4;
        ProgressBar pro1,pro2,pro3,pro4;
        public Enholder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.Name);
            image1 = (ImageView)itemView.findViewById(R.id.Img1);
            image2 = (ImageView)itemView.findViewById(R.id.Img2);
            image3 = (ImageView)itemView.findViewById(R.id.Img3);
            image4 = (ImageView)itemView.findViewById(R.id.Img4);
            pro1 = (ProgressBar)itemView.findViewById(R.id.Pro1);
            pro2 = (ProgressBar)itemView.findViewById(R.id.Pro2);
            pro3 = (ProgressBar)itemView.findViewById(R.id.Pro3);
            pro4 = (ProgressBar)itemView.findViewById(R.id.Pro4);
        }
        /**
         * Sets the title, then loads the four photos through Picasso on the shared image-host
         * prefix. Every ".." is removed from a path first, so "../Uploads/a.jpg" becomes
         * "/Uploads/a.jpg". A successful load hides only that slot's progress bar, while an error
         * leaves it showing.
         */
        void Binddata(Integer pos){
            title.setText(DesignsData.get(pos));
            Picasso.get().load("http://images.example"+Image1.get(pos).replace("..",""))
                    .into(image1, new Callback() {
                @Override
                public void onSuccess() {
                    pro1.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {

                }
            });
            Picasso.get().load("http://images.example"+Image2.get(pos).replace("..",""))
                    .into(image2, new Callback() {
                        @Override
                        public void onSuccess() {
                            pro2.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
            Picasso.get().load("http://images.example"+Image3.get(pos).replace("..",""))
                    .into(image3, new Callback() {
                        @Override
                        public void onSuccess() {
                            pro3.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
            Picasso.get().load("http://images.example"+Image4.get(pos).replace("..",""))
                    .into(image4, new Callback() {
                        @Override
                        public void onSuccess() {
                            pro4.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }
    }
}
