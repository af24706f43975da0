/*
 * Sends one comment typed into EComment to the server as a GET request, and closes the screen once
 * any response arrives. onCreate reads the "Id" and "ComId" extras and the "Lan" preference, which
 * defaults to "en". The button then runs AddCommentf, which builds the request from those fields.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class AddComment extends AppCompatActivity {
    String Id;
    String ComId;
    String lan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        Bundle extras = getIntent().getExtras();
        // Both values come from the launching Intent's extras, which must be present, or
        // getExtras() gives null here.
        Id = extras.getString("Id");
        ComId = extras.getString("ComId");

        SharedPreferences sp = getSharedPreferences("Shared", Activity.MODE_PRIVATE);
        // Read from the private "Shared" preferences file; when the "Lan" key is missing, "en" is
        // used.
        lan = sp.getString("Lan", "en");
        Button btnAddComment = (Button)findViewById(R.id.btnAddComment);
        btnAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCommentf();
            }
        });
    }
    /**
     * ComId goes out as the Id parameter and Id as UName, and only the comment text goes through
     * Uri.encode. The reply body is not read, so any response counts as added. An error shows the
     * NoInternet toast and leaves the screen open, so the user can press again.
     */
    void AddCommentf(){
        EditText EComment = (EditText)findViewById(R.id.EComment);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest getRequest = new StringRequest(Request.Method.GET, RequestModel.URL+"Default/AddComment?Id="+ComId+"&UName="+Id+"&Comment="+Uri.encode(EComment.getText().toString()),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Any exception from the toast or finish is dropped.
                        try {
                            Toast.makeText(AddComment.this, R.string.CommentAdded, Toast.LENGTH_SHORT).show();
                            AddComment.this.finish();
                        }
                        catch (Exception e){

                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(AddComment.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();

                    }
                });
        // Single attempt, no timeout
        getRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(getRequest);
    }
}
