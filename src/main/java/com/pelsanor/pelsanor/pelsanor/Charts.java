/*
 * Loads a company's chart entries from the server and shows each as a row with a localized name
 * and four images. GetCharts runs once from onCreate, parses the JSON array into six parallel
 * lists indexed by row, then builds the RecyclerView with Enadabter and fades in the rows laid out
 * first. Enadabter counts rows by the name list, while Enholder reads the name and the four photo
 * paths by the same position from the activity's lists, so those lists must stay the same length.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Charts extends AppCompatActivity {
    String Id;
    String ComId;
    String lan;
    /**
     * Shown while loading; the response listener hides it whether parsing works or fails, while
     * the network error listener leaves it as it is.
     */
    ProgressBar pro;

    /**
     * Filled in step, one entry each per JSON element, so index i in every list belongs to the
     * same chart row.
     */
    ArrayList<String> ChartsData;
    ArrayList<String> ChartsId;
    ArrayList<String> Image1;
    ArrayList<String> Image2;
    ArrayList<String> Image3;
    ArrayList<String> Image4;

    RecyclerView recy;
    Enadabter recadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts);
        pro=(ProgressBar)findViewById(R.id.progressbar);

        SharedPreferences preferences=getSharedPreferences("Shared", MODE_PRIVATE);
        lan=preferences.getString("Lan","en");

        Bundle extras = getIntent().getExtras();

        Id= extras.getString("Id");
        // Only ComId goes into the request below.
        ComId= extras.getString("ComId");

        GetCharts();
    }

    void GetCharts()
    {
        RequestQueue queue = Volley.newRequestQueue(this);
        // ComId is sent as the Id query parameter.
        StringRequest sr = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/GetCharts?Id=" + ComId, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONArray myArray=new JSONArray(response);

                    // The lists are made anew on each response, so a repeated load replaces the
                    // rows instead of appending to them.
                    ChartsData=new ArrayList<String>();
                    ChartsId=new ArrayList<String>();
                    Image1=new ArrayList<String>();
                    Image2=new ArrayList<String>();
                    Image3=new ArrayList<String>();
                    Image4=new ArrayList<String>();
                    for(int i=0;i<myArray.length();i++)
                    {
                        JSONObject c=myArray.getJSONObject(i);
                        String Name="";

                        // Any stored language containing "en" reads Name; every other value,
                        // including "ar", reads NameAr.
                        if (lan.contains("en")) {
                            // A missing key throws here. The catch below then drops the whole
                            // response, hides the progress bar and says the load failed.
                            Name = c.getString("Name");
                        } else {
                            Name = c.getString("NameAr");
                        }
                        ChartsData.add(Name);

                        ChartsId.add(c.getString("Id"));
                        Image1.add(c.getString("Photo1"));
                        Image2.add(c.getString("Photo2"));
                        Image3.add(c.getString("Photo3"));
                        Image4.add(c.getString("Photo4"));
                    }

                    pro.setVisibility(View.GONE);

                    // The adapter is attached only after parsing finishes, so it never sees partly
                    // filled lists.
                    recy=(RecyclerView)findViewById(R.id.recy);
                    recadapter=new Enadabter(ChartsData);
                    recy.setLayoutManager(new LinearLayoutManager(Charts.this));
                    recy.setAdapter(recadapter);
                    // The listener removes itself on the first pre-draw pass, so the fade runs
                    // once over the rows laid out at that moment; rows scrolled in later appear
                    // without it.
                    recy.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            recy.getViewTreeObserver().removeOnPreDrawListener(this);

                            for (int i = 0; i < recy.getChildCount(); i++) {
                                View v = recy.getChildAt(i);
                                // Each row starts transparent and fades in over 2000 ms, delayed
                                // by i * 50 ms, e.g. the fourth row (i = 3) starts after 150 ms.
                                v.setAlpha(0.0f);
                                v.animate().alpha(1.0f)
                                        .setDuration(2000)
                                        .setStartDelay(i * 50)
                                        .start();
                            }

                            // Returning true lets this frame go on and draw.
                            return true;
                        }
                    });
                } catch (Exception e) {
                    pro.setVisibility(View.GONE);
                    Toast.makeText(Charts.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Charts.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        sr.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Holds the views of one chartitem row; each of the four images has its own progress bar,
     * hidden once that image loads.
     */
    private class Enholder extends RecyclerView.ViewHolder
    {
        TextView title;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;

        ProgressBar pro1;
        ProgressBar pro2;
        ProgressBar pro3;
        ProgressBar pro4;
        public Enholder(View itemView) {
            super(itemView);

            title=(TextView)itemView.findViewById(R.id.Name);

            image1=(ImageView)itemView.findViewById(R.id.Img1);
            image2=(ImageView)itemView.findViewById(R.id.Img2);

            image3=(ImageView)itemView.findViewById(R.id.Img3);
            image4=(ImageView)itemView.findViewById(R.id.Img4);

            pro1=(ProgressBar)itemView.findViewById(R.id.Pro1);
            pro2=(ProgressBar)itemView.findViewById(R.id.Pro2);
            pro3=(ProgressBar)itemView.findViewById(R.id.Pro3);
            pro4=(ProgressBar)itemView.findViewById(R.id.Pro4);
        }

        /**
         * Reads the activity's lists directly by position, not the adapter's own reference, so
         * those lists must hold at least getItemCount entries.
         */
        void Binddata(final Integer position)
        {
            title.setText(ChartsData.get(position));

            // Every ".." is removed from the stored path before it is added to the base address,
            // e.g. "../img/a.png" becomes "/img/a.png". On error the spinner stays visible, and a
            // recycled holder keeps spinners an earlier row hid, since nothing here shows them
            // again.
            Picasso.get().load("http://images.example"  + Image1.get(position).replace("..", "")).into(image1, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    pro1.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {

                }
            });

            Picasso.get().load("http://images.example"  + Image2.get(position).replace("..", "")).into(image2, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    pro2.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {

                }
            });


            Picasso.get().load("http://images.example"  + Image3.get(position).replace("..", "")).into(image3, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    pro3.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {

                }
            });


            Picasso.get().load("http://images.example"  + Image4.get(position).replace("..", "")).into(image4, new com.squareup.picasso.Callback() {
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

    /**
     * Adapter over the name list it is given; its row count comes from that list.
     */
    private class Enadabter extends RecyclerView.Adapter<Enholder>
    {
        ArrayList<String> ChartsData;
        public Enadabter(ArrayList<String> ChartsData) {
            this.ChartsData=ChartsData;
        }
        @Override
        public Enholder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= getLayoutInflater().inflate(R.layout.chartitem,parent,false);
            return new Enholder(view);
        }

        @Override
        public void onBindViewHolder(Enholder holder, final int position) {

            holder.Binddata(position);
        }

        @Override
        public int getItemCount() {
            return ChartsData.size();
        }

        /**
         * Swaps only this reference and redraws every row; Binddata still reads names and images
         * from the activity's lists.
         */
        public void updateList(ArrayList<String> Listofnotes) {
            this.ChartsData=Listofnotes;
            notifyDataSetChanged();
        }
    }

}
