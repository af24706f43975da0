/*
 * Runs a project search for a company name, project name and department id passed in by the
 * caller, and lists the matching project names. onCreate reads the extras and starts GetProjects,
 * whose Volley callback parses the reply into two index-aligned lists, names for display and ids
 * for navigation, then builds the RecyclerView and fades its rows in. Tapping a row opens
 * ProjectDetails with the caller's Id and the id at that row's index. The adapter and holder are
 * inner classes that read the activity's fields, so the lists must be filled before the adapter is
 * attached.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Intent;
import android.net.Uri;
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

public class SearchResult extends AppCompatActivity {

    /**
     * Created only after a successful response, so it stays null until then.
     */
    Enadabter recadapter;
    RecyclerView recy;
    /**
     * Parallel lists filled in the same loop: the name and the id at index i come from the same
     * JSON object, and row clicks rely on that alignment.
     */
    ArrayList<String> ProjectsData,ProjectsId;
    /**
     * Id is passed on unchanged to ProjectDetails; CompanyName, ProjectName and DeptId become
     * query parameters.
     */
    String Id, ComId ,CompanyName , ProjectName , DeptId;
    ProgressBar pro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        pro = (ProgressBar) findViewById(R.id.progressbar);
        Bundle extra = getIntent().getExtras();
        Id = extra.getString("Id");
        CompanyName = extra.getString("CompanyName");
        ProjectName = extra.getString("ProjectName");
        DeptId = extra.getString("DeptId");
        GetProjects();

    }

    /**
     * Sends one GET to the Search endpoint and fills the screen from the callback, which Volley
     * runs on the main thread, so views can be touched there directly. The two names are
     * URL-encoded so spaces and non-Latin letters survive in the query, e.g. "Al Noor" goes out as
     * "Al%20Noor".
     */
    void GetProjects() {

        // A new queue is built on each call and starts its own dispatcher threads.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest sr = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/Search?CompanyName=" + Uri.encode(CompanyName) + "&ProjectName=" + Uri.encode(ProjectName) + "&DeptId=" + DeptId, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body must be a JSON array of objects, each with "Name" and "Id". Any
                    // parse error jumps to the catch, which hides the progress bar and says the
                    // load failed; no list is shown.
                    JSONArray ja = new JSONArray(response);

                    // Fresh lists on each response, so a repeated search replaces earlier results
                    // instead of appending to them.
                    ProjectsData = new ArrayList<String>();
                    ProjectsId = new ArrayList<String>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject obj = ja.getJSONObject(i);
                        ProjectsData.add(obj.getString("Name"));
                        ProjectsId.add(obj.getString("Id"));
                    }
                    // The list is set up only after every element has parsed, so one bad element
                    // leaves the screen empty rather than half-filled.
                    pro.setVisibility(View.GONE);
                    recy = (RecyclerView) findViewById(R.id.recy);
                    recadapter = new Enadabter(ProjectsData);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(SearchResult.this);
                    recy.setLayoutManager(layoutManager);
                    recy.setAdapter(recadapter);

                    // Fade the first visible rows in one after another
                    recy.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    // Removing the listener first makes the fade run once, on the
                                    // first frame after the adapter is attached, not on every
                                    // redraw.
                                    recy.getViewTreeObserver().removeOnPreDrawListener(this);

                                    // Only rows laid out so far are children, so rows scrolled in
                                    // later appear without fading. Each row starts 50 ms after the
                                    // one before: the row at index 3 starts at 150 ms and is fully
                                    // opaque at 2150 ms.
                                    for (int i = 0; i < recy.getChildCount(); i++) {
                                        final View v = recy.getChildAt(i);

                                        v.setAlpha(0);
                                        v.animate()
                                                .alpha(1)
                                                .setDuration(2000)
                                                .setStartDelay(i * 50)
                                                .start();
                                    }

                                    // Returning true lets this frame draw, now with the rows at
                                    // alpha 0.
                                    return true;
                                }
                            }
                    );

                } catch (Exception e) {
                    pro.setVisibility(View.GONE);
                    Toast.makeText(SearchResult.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures show this fixed text in place of the NoInternet resource used
                // for parse failures.
                Toast.makeText(SearchResult.this, "خدمه الانترنت موقوفه يرجي المحاوله مره اخرى", Toast.LENGTH_SHORT).show();
            }
        });


        // An initial timeout of 0 and a retry count of -1; with Volley's retry counting, a failed
        // attempt is not sent again.
        sr.setRetryPolicy(new DefaultRetryPolicy(

                0,

                -1,

                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        requestQueue.add(sr);

    }
    /**
     * Adapter over the name list. It keeps its own reference, while the holder reads the
     * activity's ProjectsData field; GetProjects passes that same list in.
     */
    private class Enadabter extends RecyclerView.Adapter<Enholder> {

        ArrayList<String> ProjectsData;

        public Enadabter(ArrayList<String> data) {
            this.ProjectsData = data;
        }

        @Override
        public Enholder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = getLayoutInflater().inflate(R.layout.department_item, parent, false);
            return new Enholder(layoutView);
        }

        @Override
        public void onBindViewHolder(Enholder holder, int position) {
            holder.Binddata(position);
        }

        @Override
        public int getItemCount() {

            // Row count follows the name list; ProjectsId is filled in the same loop, so each row
            // has an id at its index.
            return ProjectsData.size();
        }

        /**
         * Swaps only the adapter's list and redraws every row; the activity's fields stay as they
         * were, and Binddata still reads those.
         */
        public void updateList(ArrayList<String> list) {
            ProjectsData = list;
            notifyDataSetChanged();
        }
    }

    private class Enholder extends RecyclerView.ViewHolder {

        TextView title;

        public Enholder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.name);
        }


        /**
         * Sets the row text and a click listener tied to this position. When the holder is
         * recycled for another row, binding again replaces the listener, so the captured index
         * matches the row shown.
         */
        void Binddata(final Integer position) {
            title.setText(ProjectsData.get(position));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent p = new Intent(SearchResult.this, ProjectDetails.class);
                    Bundle bundle = new Bundle();
                    // Id is the value this screen was opened with; ProjId is the id at the same
                    // index as the tapped name.
                    bundle.putString("Id", Id);
                    bundle.putString("ProjId", ProjectsId.get(position));
                    p.putExtras(bundle);
                    startActivity(p);
                }
            });


        }
    }
}
