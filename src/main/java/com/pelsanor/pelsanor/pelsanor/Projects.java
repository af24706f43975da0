/*
 * Lists one company's projects and opens a project's details when a row is tapped. GetProjects
 * fetches Default/Getprojects for ComId and fills three parallel lists: names in the chosen
 * language, ids and first-photo paths. The adapter sizes the list from the names, while each
 * holder reads the same position from all three lists, so the lists must stay index-aligned and
 * the same length. Rows fade in once on the first draw after the data arrives.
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

public class Projects extends AppCompatActivity {

    /**
     * Parallel lists rebuilt on each successful response; entry i in every list belongs to the
     * same project.
     */
    ArrayList<String> ProjectsData;
    ArrayList<String> ProjectsId;
    ArrayList<String> ProjectsImage;
    /**
     * Screen-level spinner, hidden once the response has been parsed or when parsing fails.
     */
    ProgressBar pro;
    String lan;
    RecyclerView recy;
    Enadabter recadapter;
    /**
     * ComId selects whose projects are fetched; Id is passed through unchanged to ProjectDetails.
     */
    String Id,ComId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects);

        SharedPreferences spf = getSharedPreferences("Shared", MODE_PRIVATE);
        lan = spf.getString("Lan", "en");

        pro = (ProgressBar) findViewById(R.id.progressbar);
        Bundle b = getIntent().getExtras();
        Id=b.getString("Id");
        ComId=b.getString("ComId");
        GetProjects();
    }

    void GetProjects() {

        RequestQueue queue = Volley.newRequestQueue(Projects.this);
        StringRequest request = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/Getprojects?ComId=" + ComId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONArray arr = new JSONArray(response);

                    // New lists are created on each response, so a repeated call replaces the old
                    // data instead of appending to it.
                    ProjectsData = new ArrayList<String>();
                    ProjectsId = new ArrayList<String>();
                    ProjectsImage = new ArrayList<String>();

                    for (int d = 0; d < arr.length(); d++) {
                        JSONObject obj = arr.getJSONObject(d);

                        // Any lan containing "en" takes Name; anything else takes NameAr.
                        ProjectsData.add(obj.getString(lan.contains("en") ? "Name" : "NameAr"));
                        ProjectsId.add(obj.getString("Id"));
                        ProjectsImage.add(obj.getString("Photo1"));

                    }
                    pro.setVisibility(View.GONE);
                    recy = (RecyclerView) findViewById(R.id.recy);


                    // The adapter holds the same names list that the holders index into, so the
                    // item count and bound positions agree.
                    recadapter = new Enadabter(ProjectsData);

                    LinearLayoutManager llayout = new LinearLayoutManager(Projects.this);
                    recy.setLayoutManager(llayout);
                    recy.setAdapter(recadapter);


                    // Runs once before the next frame. The listener removes itself, then each
                    // attached row starts transparent and fades in over 2000 ms, delayed 50 ms per
                    // index, so row 3 starts 150 ms late. Rows not yet attached are not animated.
                    recy.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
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

                            // Returning true lets this frame go ahead and draw.
                            return true;
                        }
                    });

                } catch (Exception ex) {
                    // A malformed body or a missing key lands here; the spinner is hidden and the
                    // list is left unset.
                    pro.setVisibility(View.GONE);
                    Toast.makeText(Projects.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // A network error shows only a toast; no adapter is set.
                Toast.makeText(Projects.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();


            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);

    }
    /**
     * Adapter over the project names. getItemCount uses its own list reference, while binding
     * reads the activity's three lists by position.
     */
    private class Enadabter extends RecyclerView.Adapter<Enholder> {
        ArrayList<String> ProjectsData;


        public Enadabter(ArrayList<String> data) {

            ProjectsData = data;


        }

        @Override
        public Enholder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the returned row view itself.
            View view = getLayoutInflater().inflate(R.layout.homedepartmentitem, parent, false);

            return new Enholder(view);
        }

        @Override
        public void onBindViewHolder(Enholder holder, int position) {
            holder.Binddata(position);
        }


        @Override
        public int getItemCount() {
            return ProjectsData.size();
        }

        /**
         * Replaces the name list and redraws all rows. The id and image lists are not changed, so
         * a replacement has to keep the same order and length as they do.
         */
        public void updateList(ArrayList<String> list) {
            ProjectsData = list;
            notifyDataSetChanged();
        }


    }


    private class Enholder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        /**
         * Per-row spinner, hidden once the row's photo has loaded; when loading fails it stays
         * visible, because onError does nothing.
         */
        ProgressBar pro;

        public Enholder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.name);
            image= (ImageView) itemView.findViewById(R.id.image);
            pro = (ProgressBar) itemView.findViewById(R.id.progressbar);


        }

        /**
         * Sets the name and loads the first photo with the same ".." stripping used in
         * ProjectDetails. It also sets a new click listener on each bind, so a recycled row opens
         * the project at its current position.
         */
        void Binddata(final Integer position) {
            title.setText(ProjectsData.get(position));

            Picasso.get().load("http://backend.example" + ProjectsImage.get(position).replace("..","")).into(image, new Callback() {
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

                    // Sends Id and this row's project id; this list stays on the back stack, so
                    // back returns to it.
                    Intent Project = new Intent(Projects.this, ProjectDetails.class);
                    Bundle b = new Bundle();
                    b.putString("Id", Id);
                    b.putString("ProjId", ProjectsId.get(position));
                    Project.putExtras(b);
                    startActivity(Project);

                }

            });

        }
    }
}
