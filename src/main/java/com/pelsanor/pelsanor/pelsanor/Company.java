/*
 * Lists the companies of one department in a given city and country, and opens CompanyDetails for
 * a tapped row. The list is loaded once, when the screen is created. The intent extras supply the
 * filter values, and the language preference picks English or Arabic keys for name, description
 * and department. The response is split into six parallel lists held as activity fields. The
 * adapter takes its row count from the names list. Each holder reads all six lists by position,
 * loads the image with Picasso and sets a click that passes on Id and that row's company id.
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
import android.widget.Button;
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

public class Company extends AppCompatActivity {

    RecyclerView recy;
    Enadabter recadapter;

    /**
     * Parallel per-company lists: index i in each comes from the same JSON element, and one loop
     * pass fills them all.
     */
    ArrayList<String> CompanyData,CompanyId,Descriptions,Image,Star;

    ArrayList<String>Departments;

    ProgressBar pro;
    /**
     * All four come from the launching intent. City, Country and DeptId only build the query,
     * while Id is passed on to CompanyDetails.
     */
    String Id,City,Country,DeptId;
    /**
     * Static and shared by every instance of this screen. Each onCreate rereads it from 'Lan',
     * with 'en' as the default.
     */
    static  String lan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);

        pro = findViewById(R.id.progressbar);
        Bundle bundle = getIntent().getExtras();
        Id = bundle.getString("Id");
        City = bundle.getString("City");
        Country = bundle.getString("Country");
        DeptId = bundle.getString("DeptId");
        SharedPreferences shared = getSharedPreferences("Shared", MODE_PRIVATE);
        lan = (shared.getString("Lan", "en"));

        // Called only from onCreate, so returning from CompanyDetails keeps the list already
        // shown.
        GetCompanies();

    }

    void GetCompanies()
    {

        RequestQueue queue = Volley.newRequestQueue(this);

        // The three filter values are concatenated into the query as they are, so a null extra
        // becomes the text "null".
        StringRequest stringRequest = new StringRequest(Request.Method.GET,RequestModel.URL+"Default/GetCompany?DeptId="+DeptId+"&City="+City+"&Country="+Country, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {

                    JSONArray jsn = new JSONArray(s);

                    // Every list is newly created per response, so a later load does not append to
                    // an earlier one.
                    CompanyData = new ArrayList<>();
                    CompanyId = new ArrayList<>();
                    Descriptions = new ArrayList<>();
                    Image = new ArrayList<>();
                    Star = new ArrayList<>();
                    Departments = new ArrayList<>();
                    for(int f=0;f<jsn.length();f++) {


                        JSONObject jsnobject = jsn.getJSONObject(f);


                        // The test uses contains rather than equals, so any language value holding
                        // "en" picks the English keys and every other value picks the "Ar" keys.
                        // For example, "en" gives "Name" and "ar" gives "NameAr".
                        String name ;
                        if(lan.contains("en")){
                            name = "Name";
                        }else
                        {
                            name="NameAr";
                        }



                        String description;
                        if(lan.contains("en")){
                            description = "Description";
                        }else
                        {
                            description="DescriptionAr";
                        }


                        // A missing key in any element throws, and the catch hides the progress
                        // bar and says the load failed.
                        CompanyData.add(jsnobject.getString(name));
                        CompanyId.add(jsnobject.getString("Id"));
                        Descriptions.add(jsnobject.getString(description));
                        // Image paths come back relative ("../..."), so strip the dots and prefix the host
                        Image.add("http://app.example"+jsnobject.getString("Image").replace("..",""));
                        Star.add(jsnobject.getString("Star"));

                        // The label prefix is added here in the chosen language, so the holder
                        // shows the stored text unchanged.
                        if(lan.contains("en")){
                            Departments.add("Department : "+jsnobject.getString("Department"));
                        }else
                        {
                            Departments.add("التصنيف : "+jsnobject.getString("DepartmentAr"));
                        }


                    }

                    pro.setVisibility(View.GONE);
                    recy = findViewById(R.id.recy);
                    // Only the names list is handed to the adapter, where it sets the row count.
                    recadapter = new Enadabter(CompanyData);
                    recy.setLayoutManager(new LinearLayoutManager(Company.this));
                    recy.setAdapter(recadapter);


                    // Runs once per load because the listener removes itself first, and returning
                    // true lets the frame draw. For example, the third child (i = 2) starts after
                    // 100 ms and fades in over 2000 ms.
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
                    Toast.makeText(Company.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(Company.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        // Passes a 0 ms timeout and a retry count of -1 to Volley; with a negative count no retry
        // is made.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }


    /**
     * Gets its row count from the list given to it, while the holders read every field from the
     * activity's lists.
     */
    private class Enadabter extends RecyclerView.Adapter<Enholder> {


        ArrayList<String> CompanyData;
        public Enadabter(ArrayList<String> data) {
            this.CompanyData = data;
        }

        @Override
        public Enholder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = getLayoutInflater().inflate(R.layout.companylistitem, parent, false);

            return new Enholder(v);
        }

        @Override
        public void onBindViewHolder(Enholder holder, int position) {

            holder.Binddata(position);
        }

        @Override
        public int getItemCount() {

            return CompanyData.size();
        }


        /**
         * Replaces the backing list and redraws all rows. The text still comes from the activity's
         * lists, so those must change too.
         */
        public void updateList(ArrayList<String> data) {


            CompanyData = data;
            notifyDataSetChanged();

        }

    }



    /**
     * Row views are found once per holder and reused across binds.
     */
    private class Enholder extends RecyclerView.ViewHolder {


        TextView title;
        TextView dept;
        TextView desc;
        ImageView image,star;
        Button BtnDetails;
        ProgressBar progressbar;


        public Enholder(View row) {
            super(row);

            title = row.findViewById(R.id.name);
            image = row.findViewById(R.id.image);
            progressbar = row.findViewById(R.id.progressbar);
            desc = row.findViewById(R.id.desc);
            dept = row.findViewById(R.id.dept);
            star = row.findViewById(R.id.star);

        }


        /**
         * Reads all six activity lists at position. They have equal length because each loop pass
         * adds one entry to each.
         */
        void Binddata(final Integer position) {


            title.setText(CompanyData.get(position));
            // The row's own progress bar is hidden once Picasso reports that the image has loaded.
            Picasso.get().load(Image.get(position)).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    progressbar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {

                }
            });
            desc.setText(Descriptions.get(position));
            dept.setText(Departments.get(position));
            // The star is visible only when the value contains "Yes"; rows are reused, so both ways are set.
            star.setVisibility(Star.get(position).contains("Yes") ? View.VISIBLE : View.INVISIBLE);

            // Each bind replaces the previous listener, so a reused row opens the company now at
            // its position. The extras carry the activity's Id and that company's Id as ComId.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Company.this, CompanyDetails.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Id",Id);
                    bundle.putString("ComId",CompanyId.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }




    }


}
