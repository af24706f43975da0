/*
 * Shows the messages for one client. It takes the client Id from the launching intent, fetches a
 * JSON array of messages from the server with Volley, and fills three parallel lists: sender name,
 * message text and company id, one shared index per message. A RecyclerView, whose adapter counts
 * only the name list, binds each row from those lists by position. Tapping a row opens
 * FromClientMessage with that row's company id and the same client Id. The lists are rebuilt on
 * each response before the adapter is attached.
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

public class ClientMessage extends AppCompatActivity {

    String Id;
    ProgressBar pro;
    RecyclerView recy;
    Enadabter recadapter;
    ArrayList<String> Name;
    ArrayList<String> ClientMessage;
    ArrayList<String> Companies;
    static String lan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_message);
        // getExtras() returns null when the activity is started with no extras at all. The "Id"
        // extra is expected, since it is sent with the request and passed on by row clicks.
        Id  = getIntent().getExtras().getString("Id");
        SharedPreferences share = getSharedPreferences("Shared", MODE_PRIVATE);
        lan =share.getString("Lan","en");
        GetMessages();
    }

    /**
     * The request is asynchronous. Volley delivers onResponse and onErrorResponse on the main
     * thread, so the view lookups and UI changes inside them are allowed.
     */
    void GetMessages(){
        pro = (ProgressBar)findViewById(R.id.progressbar);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, RequestModel.URL+ "Default/GetClientMessage?Id="+Id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A body that is not a JSON array, or any element missing one of the
                            // three keys, lands in the catch below. That catch hides the progress
                            // bar and shows the no-connection toast instead of a list.
                            JSONArray obj = new JSONArray(response);
                            // Fresh lists are built on each response. Entry i of Name,
                            // ClientMessage and Companies all describe the same message, and
                            // Enholder relies on that shared index.
                            Name = new ArrayList<String>();
                            ClientMessage = new ArrayList<String>();
                            Companies = new ArrayList<String>();
                            for (int i = 0; i < obj.length(); i++) {
                                JSONObject c = obj.getJSONObject(i);
                                Name.add(c.getString("Name"));
                                ClientMessage.add(c.getString("Message"));
                                Companies.add(c.getString("CompanyId"));
                            }
                            pro.setVisibility(View.GONE);
                            recy = (RecyclerView) findViewById(R.id.recy);
                            // The adapter keeps only the name list, for its item count. Row text
                            // is read from the activity's lists.
                            recadapter = new Enadabter(Name);
                            // ClientMessage.this still means the activity, even though a field has
                            // the same name, because a qualified this always takes a type.
                            recy.setLayoutManager(new LinearLayoutManager(ClientMessage.this));
                            recy.setAdapter(recadapter);
                            // Fade the first visible rows in one after another
                            recy.getViewTreeObserver().addOnPreDrawListener(
                                    new ViewTreeObserver.OnPreDrawListener() {
                                        @Override
                                        public boolean onPreDraw() {
                                            // The listener is removed first so the fade runs on
                                            // the first draw only, not on later scrolls or
                                            // relayouts.
                                            recy.getViewTreeObserver().removeOnPreDrawListener(this);
                                            // Only rows already laid out are children at this
                                            // point, so rows that scroll in later appear without
                                            // fading.
                                            for (int i = 0; i < recy.getChildCount(); i++) {
                                                View v = recy.getChildAt(i);
                                                v.setAlpha(0.0f);
                                                // Each row starts 50 ms after the one above it. For
                                                // example, row i=2 starts at 100 ms and is fully
                                                // opaque at 2100 ms.
                                                v.animate().alpha(1.0f)
                                                        .setDuration(2000)
                                                        .setStartDelay(i * 50)
                                                        .start();
                                            }
                                            // Returning true lets this first frame draw, with the
                                            // rows starting out transparent.
                                            return true;
                                        }
                                    });
                        } catch (Exception e) {
                            pro.setVisibility(View.GONE);
                            Toast.makeText(ClientMessage.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClientMessage.this,R.string.NoInternet,Toast.LENGTH_SHORT).show();
                    }
                });
        // A retry count of -1 makes Volley's retry check fail on the first error, so the request
        // is tried once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * The item count comes from the list given here. Binding is handed to Enholder, which reads
     * the activity's three lists by position.
     */
    private class Enadabter extends RecyclerView.Adapter<Enholder> {

        ArrayList<String> ClientMessageData;
        public Enadabter(ArrayList<String> ClientMessageData) {
            this.ClientMessageData = ClientMessageData;
        }

        @Override
        public Enholder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.commentitem, parent, false);
            return new Enholder(itemView);
        }


        @Override
        public void onBindViewHolder(Enholder holder, int position) {
            holder.Binddata(position);
        }

        @Override
        public int getItemCount() {
            return ClientMessageData.size();
        }

        /**
         * Replaces the list used for the count and asks for every row to be bound again.
         */
        public void updateList(ArrayList<String> ClientMessagedata) {
            this.ClientMessageData = ClientMessagedata;
            notifyDataSetChanged();
        }
    }

    private class Enholder extends RecyclerView.ViewHolder {
        TextView title, desc;
        public Enholder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.Name);
            desc = (TextView) itemView.findViewById(R.id.Comment);
        }
        /**
         * position is final so the click listener keeps the index this view was bound with. It
         * indexes all three activity lists.
         */
        void Binddata(final Integer position) {
            title.setText(Name.get(position));
            desc.setText(ClientMessage.get(position));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(ClientMessage.this,FromClientMessage.class);
                    Bundle b = new Bundle();
                    // The company id is taken from the same index as the name shown in this row,
                    // and the client Id is passed on unchanged.
                    b.putString("ComId",Companies.get(position));
                    b.putString("Id",Id);
                    i.putExtras(b);
                    startActivity(i);
                }
            });
        }
    }
}
