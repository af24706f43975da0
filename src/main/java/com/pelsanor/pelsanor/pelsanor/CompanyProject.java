/*
 * Fetches one company's projects from the server and shows their names in a list that fades in;
 * tapping a row opens ProjectDetails for that project. onCreate reads the language preference and
 * the "Id" and "ComId" extras, then calls GetProjects. GetProjects sends a GET whose JSON array
 * fills two parallel lists, names and ids, at matching indexes. The inner adapter is built over
 * the name list, and each row holder reads the activity's lists directly, so both lists must be
 * filled before any row is bound or tapped. A parse failure or a network error ends in the
 * NoInternet toast.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Context;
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

public class CompanyProject extends AppCompatActivity {

    RecyclerView recy;
    Enadabter recadapter;
    /**
     * Project names in server order; index i matches ProjectsId index i because both are appended
     * in the same loop iteration.
     */
    ArrayList<String> ProjectsData;
    /**
     * Language code from the "Lan" preference, "en" when unset; it decides which JSON name key is
     * read for each project.
     */
    String lan;
    /**
     * Taken from the incoming extras and passed on unchanged to ProjectDetails as its own "Id"
     * extra.
     */
    String Id;
    String ComId;
    ArrayList<String> ProjectsId;
    ProgressBar pro;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_project);
        pro=(ProgressBar)findViewById(R.id.progressbar);
        //Get Shared
        SharedPreferences shre = getSharedPreferences("Shared",Context.MODE_PRIVATE);
        lan=shre.getString("Lan","en");

        Bundle bundl =getIntent().getExtras();
        Id=bundl.getString("Id");
        ComId=bundl.getString("ComId");
        GetProjects();
    }
    void GetProjects()
    {
        RequestQueue queue= Volley.newRequestQueue(CompanyProject.this);
        // The company id from the extras is appended to the query string as received, with no
        // encoding.
        StringRequest stringRequest=new StringRequest(Request.Method.GET, RequestModel.URL+"Default/Getprojects?ComId="+ComId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The response must be a JSON array of objects, each with an "Id" and the name
                    // key chosen below; a missing key makes getString throw, and the catch hides
                    // the progress bar and shows the toast.
                    JSONArray arr= new JSONArray(response);
                    JSONObject obj;
                    ProjectsData=new ArrayList<>();
                    ProjectsId=new ArrayList<>();
                    for(int i=0;i<arr.length();i++)
                    {
                        obj = arr.getJSONObject(i);
                        //App language
                        String sname =lan.contains("en")? "Name":"NameAr";
                        ProjectsData.add(obj.getString(sname));
                        ProjectsId.add(obj.getString("Id"));
                    }
                    pro.setVisibility(View.GONE);
                    //Set Adabter
                    recy=(RecyclerView)findViewById(R.id.recy);
                    recadapter=new Enadabter(ProjectsData);
                    recy.setLayoutManager(new LinearLayoutManager(CompanyProject.this));
                    recy.setAdapter(recadapter);
                    recy.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first, so the fade runs only on the
                            // first frame after the adapter is set and not on every later redraw.
                            recy.getViewTreeObserver().removeOnPreDrawListener(this);
                            for (int i = 0; i < recy.getChildCount(); i++) {
                                View v = recy.getChildAt(i);
                                // Only rows already laid out are animated; with a 50 ms step per
                                // row, the fourth row (i = 3) starts 150 ms after the first, and
                                // each fade lasts 2000 ms.
                                v.setAlpha(0.0f);
                                v.animate().alpha(1.0f)
                                        .setDuration(2000)
                                        .setStartDelay(i * 50)
                                        .start();
                            }
                            // Returning true lets this frame draw, with the rows at alpha 0 as the
                            // start of the fade.
                            return true;
                        }
                    });
                }
                catch (Exception ex)
                {
                    pro.setVisibility(View.GONE);
                    Toast.makeText(CompanyProject.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CompanyProject.this,R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        // Volley passes the 0 ms timeout to the connection, where 0 means no time limit, and -1
        // retries leaves no retry attempt after a failure.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * The item count is the size of the list the adapter was given, and each row is bound by its
     * position through Enholder.
     */
    private class Enadabter extends RecyclerView.Adapter<Enholder> {

        ArrayList<String> ProjectsData;


        public Enadabter(ArrayList<String> data) {
            ProjectsData=data;
        }

        @Override
        public Enholder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= CompanyProject.this.getLayoutInflater().inflate(R.layout.department_item,parent,false);
            return new Enholder(view);
        }

        @Override
        public void onBindViewHolder(Enholder holder,int position) {
            holder.Binddata(position);
        }

        @Override
        public int getItemCount()
        {
            return ProjectsData.size();
        }

        public void updateList(ArrayList<String> data)
        {
            ProjectsData=data;
            // notifyDataSetChanged makes the list rebind every row against the new data.
            notifyDataSetChanged();
        }
    }

    private class Enholder extends RecyclerView.ViewHolder {

        TextView title;
        public Enholder(View itemView) {
            super(itemView);
            title=(TextView)itemView.findViewById(R.id.name);
        }
        /**
         * position is final so the click listener keeps the index it was bound with; a recycled
         * holder gets a fresh listener on every bind.
         */
        void Binddata(final Integer position)
        {

            title.setText(ProjectsData.get(position));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(CompanyProject.this,ProjectDetails.class);
                    Bundle bun=new Bundle();
                    bun.putString("Id",Id);
                    // Uses the same index as the name shown in this row, so the id sent belongs to
                    // the tapped project.
                    bun.putString("ProjId",ProjectsId.get(position));
                    intent.putExtras(bun);
                    startActivity(intent);
                }
            });
        }
    }
}
