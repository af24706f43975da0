/*
 * Lists the messages addressed to one company. The Id from the launching intent is sent to the
 * server, and the returned array is split into three parallel lists (name, message text, client
 * id) shown in a RecyclerView. The adapter takes its row count from the name list, while each
 * holder reads all three lists from the activity at its position, so the lists must keep equal
 * lengths. Tapping a row opens FromCompanyMessage with the company Id and that row's client id.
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

public class CompanyMessage extends AppCompatActivity {
    RecyclerView recy;
    Enadabter recadapter;
    ProgressBar pro;
    String Id;
    /**
     * Static, so one value is shared by every instance of this activity; each onCreate overwrites
     * it from preferences.
     */
    static String lan;
    /**
     * Parallel lists filled together in GetMessages, where index i in each describes the same
     * message; the CompanyMessage list shares its name with the class.
     */
    ArrayList<String>  Name, CompanyMessage,Clients;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_message);
        Bundle b = CompanyMessage.this.getIntent().getExtras();
        Id = b.getString("Id");
        SharedPreferences sh = getSharedPreferences("Shared", MODE_PRIVATE);
        lan=  sh.getString("Lan", "en");

        // Loaded once in onCreate, so new messages appear only when the screen is created again.
        GetMessages();
    }


    /**
     * GETs the company's messages. On success it fills the lists, hides the progress bar and
     * attaches a fresh adapter; on a parse failure it hides the bar and shows the no-internet
     * toast.
     */
    void GetMessages() {
        pro = (ProgressBar) findViewById(R.id.progressbar);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/GetCompanyMessage?Id="+Id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray arr = new JSONArray(response);
                    // The lists are rebuilt from scratch for each response.
                    Name = new ArrayList<String>();
                    CompanyMessage = new ArrayList<String>();
                    Clients = new ArrayList<String>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        Name.add(obj.getString("Name"));
                        CompanyMessage.add(obj.getString("Message"));
                        Clients.add(obj.getString("ClientId"));
                    }
                    pro.setVisibility(View.GONE);
                    recy = (RecyclerView) findViewById(R.id.recy);
                    // Only Name is handed to the adapter, where only its size is used; the row
                    // texts come from the activity fields in Binddata.
                    recadapter = new Enadabter(Name);

                    RecyclerView.LayoutManager lay = new LinearLayoutManager(CompanyMessage.this);
                    recy.setLayoutManager(lay);
                    recy.setAdapter(recadapter);
                    // Fade in the first visible rows one after another
                    recy.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {

                                @Override
                                public boolean onPreDraw() {


                                    // The listener removes itself first, so the fade runs once, on
                                    // the first frame after the adapter is set, and not on every
                                    // redraw.
                                    recy.getViewTreeObserver().removeOnPreDrawListener(
                                            this);
                                    // Only rows already laid out as children are faded; row i
                                    // starts after i*50 ms and takes 2000 ms, e.g. the fourth row
                                    // (i = 3) begins at 150 ms.
                                    for (int i = 0; i < recy.getChildCount(); i++) {
                                        View v = recy.getChildAt(i);
                                        v.setAlpha(0.0f);
                                        v.animate().alpha(1.0f)
                                                .setDuration(2000)
                                                .setStartDelay(i * 50).start();
                                    }

                                    // Returning true lets the pending frame draw, with the rows
                                    // starting at alpha 0.
                                    return true;
                                }
                            });
                } catch (Exception ex) {
                    pro.setVisibility(View.GONE);
                    Toast.makeText(CompanyMessage.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CompanyMessage.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        // Zero initial timeout and a retry limit of -1, so a failed attempt is not retried.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }


    /**
     * Adapter whose row count is the size of the list it holds; every row uses the commentitem
     * layout.
     */
    private class Enadabter extends RecyclerView.Adapter<Enholder> {
        ArrayList< String> CompanyMessageData;

        public Enadabter(ArrayList< String> allmesssagess) {
            CompanyMessageData = allmesssagess;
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
            return CompanyMessageData.size();
        }

        /**
         * Replaces the list that sets the row count and asks the view to rebind every row.
         */
        public void updateList(ArrayList<String> list) {
            CompanyMessageData = list;
            notifyDataSetChanged();
        }

    }

    /**
     * Holds the name and text views of one row.
     */
    private class Enholder extends RecyclerView.ViewHolder {
        TextView title, desc;

        public Enholder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.Name);
            desc = (TextView) itemView.findViewById(R.id.Comment);

        }

        /**
         * Sets the texts and the click target for a position. CompanyMessage here resolves to the
         * list field, not the class, because Java prefers a variable to a type with the same name.
         */
        void Binddata(final Integer position) {
            title.setText(Name.get(position));
            desc.setText(CompanyMessage.get(position));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(CompanyMessage.this, FromCompanyMessage.class);
                    Bundle b = new Bundle();
                    b.putString("Id",Id);
                    // The position is captured when the row is bound, so a recycled row picks up
                    // the client id of its new position on the next bind.
                    b.putString("ClientId",Clients.get(position));
                    myIntent.putExtras(b);
                    CompanyMessage.this.startActivity(myIntent);
                                       }
            });
        }
    }
}
