/*
 * Shows the comments for one company and opens the add-comment screen. The comments are fetched
 * from the server each time the screen resumes. The launching intent supplies Id and ComId: ComId
 * selects the comments in the GET request, and Id is only passed on. Each response is parsed into
 * two parallel lists held as activity fields, one of commenter names and one of comment texts. The
 * adapter counts rows from the name list, and each holder reads both lists by position. After the
 * adapter is set, the rows on screen fade in once on the next draw.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Intent;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comments extends AppCompatActivity {
    RecyclerView recy;
    Enadabter recadapter;

    /**
     * Both come from the launching intent's extras. ComId selects whose comments are loaded, and
     * both are passed on to AddComment.
     */
    String Id,ComId;
    /**
     * These are parallel lists filled in the same loop, so index i in each belongs to the same
     * comment. Each load replaces them with new lists rather than clearing them.
     */
    ArrayList<String> Name,Comments;
    ProgressBar pro;

    /**
     * Static, so every instance of this screen shares it. Each onCreate rereads it from the 'Lan'
     * preference, with 'en' as the default.
     */
    static  String lan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        pro = findViewById(R.id.progressbar);
        // getExtras() is dereferenced directly, so the activity must be started with extras. A
        // missing key yields a null string.
        Bundle bundle = getIntent().getExtras();
        Id = bundle.getString("Id");
        ComId = bundle.getString("ComId");

        SharedPreferences shared = getSharedPreferences("Shared", MODE_PRIVATE);
        lan = (shared.getString("Lan", "en"));


        // Opens AddComment with the same Id and ComId. No result is requested back.
        TextView AddComments = findViewById(R.id.AddComment);
        AddComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Comments.this, AddComment.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("Id", Id);
                bundle1.putString("ComId", ComId);
                intent.putExtras(bundle1);
                startActivity(intent);
            }
        });

    }

    // The list loads each time the screen comes to the front, so a comment just added shows.
    @Override
    protected void onResume() {
        super.onResume();
        GetComments();
    }

    /**
     * Builds a GET request to the comments endpoint, with ComId appended as the query value. The
     * list is filled from the response inside Volley's listener.
     */
    void GetComments()
    {

        // A fresh request queue is created on every call, so each resume builds its own queue.
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,RequestModel.URL+"Default/GetComments?ComId="+ComId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {

                    // Expects a JSON array of objects with "Name" and "Comment1". Any parse error
                    // ends in the catch, which hides the progress bar and says the load failed.
                    // No list is set.
                    JSONArray jsn = new JSONArray(s);
                    Name = new ArrayList<>();
                    Comments = new ArrayList<>();
                    for(int f=0;f<jsn.length();f++) {
                        JSONObject jsnobject = jsn.getJSONObject(f);

                         Name.add(jsnobject.getString("Name"));
                         Comments.add(jsnobject.getString("Comment1"));
                    }

                    pro.setVisibility(View.GONE);
                    // The adapter is rebuilt on every successful load, so a reload swaps in a new
                    // adapter instead of updating the old one.
                    recy = findViewById(R.id.recy);
                    recadapter = new Enadabter(Name);
                    recy.setLayoutManager(new LinearLayoutManager(Comments.this));
                    recy.setAdapter(recadapter);


                    // The listener removes itself before animating, so the fade runs once per
                    // load, and returning true lets the frame draw. Only rows laid out at that
                    // first draw fade in. For example, the child at index 3 waits 50 × 3 = 150 ms,
                    // then reaches full opacity over 2000 ms.
                    recy.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    recy.getViewTreeObserver().removeOnPreDrawListener(this);
                                    for (int i = 0; i < recy.getChildCount(); i++) {
                                        View v = recy.getChildAt(i);
                                        v.setAlpha(0.0f);
                                        v.animate()
                                                .alpha(1.0f)
                                                .setDuration(2000)
                                                .setStartDelay(50 * i)
                                                .start();
                                    }
                                    return true;
                                }
                            });



                }
                catch (Exception ee){
                    pro.setVisibility(View.GONE);
                    Toast.makeText(Comments.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }

            }

        }, new Response.ErrorListener() {
            // Network and HTTP errors show the same NoInternet message as a parse failure.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(Comments.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        // Passes an initial timeout of 0 ms and a retry count of -1 to Volley; with a negative
        // count no retry is made.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }


    /**
     * The row count comes from the list passed in, but Enholder reads the row text from the
     * activity's Name and Comments lists.
     */
    private class Enadabter extends RecyclerView.Adapter<Enholder> {


        ArrayList<String> CommentsData;
        public Enadabter(ArrayList<String> data) {
            this.CommentsData = data;
        }

        @Override
        public Enholder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = getLayoutInflater().inflate(R.layout.commentitem, parent, false);

            return new Enholder(v);
        }

        @Override
        public void onBindViewHolder(Enholder holder, int position) {

            holder.Binddata(position);
        }

        @Override
        public int getItemCount() {

            return CommentsData.size();
        }


        /**
         * Swaps the backing list and redraws every row. The holders still read the activity's
         * lists, so those must be replaced too for the shown text to change.
         */
        public void updateList(ArrayList<String> data) {


            CommentsData = data;
            notifyDataSetChanged();

        }

    }



    private class Enholder extends RecyclerView.ViewHolder {


        TextView title, desc;


        public Enholder(View row) {
            super(row);

            title = row.findViewById(R.id.Name);
            desc = row.findViewById(R.id.Comment);
        }


        /**
         * position indexes both activity lists, so it must be below the size of each. This holds
         * because one loop pass adds to both lists.
         */
        void Binddata(final Integer position) {


                title.setText(Name.get(position));
                desc.setText(Comments.get(position));
        }




    }





}
