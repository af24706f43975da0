/*
 * Sends a message from a client to a company. onCreate reads the company id and the client's own
 * id from the intent extras and wires the send button to Mess. Mess sends the text as a GET query
 * and closes the screen once any response arrives.
 */
package com.pelsanor.pelsanor.pelsanor;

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

public class FromClientMessage extends AppCompatActivity {
    String Id,ComId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_from_client_message);
        // The intent must carry extras holding ComId and Id, or onCreate fails here.
        Bundle bun = getIntent().getExtras();
        ComId = bun.getString("ComId");
        Id = bun.getString("Id");
        Button send = (Button)findViewById(R.id.btnsend);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mess();
            }
        });
    }
    /**
     * Reads the text box when the button is pressed, so each press sends whatever the box holds
     * then, including empty text.
     */
    void Mess(){
        EditText Mess = (EditText)findViewById(R.id.EMess);
        RequestQueue queue = Volley.newRequestQueue(this);
        // Uri.encode keeps spaces and reserved characters from breaking the query; "a&b" is sent
        // as "a%26b".
        StringRequest sr = new StringRequest(Request.Method.GET,
                RequestModel.URL+"Default/AddFromClient?Id="+Id+"&ComId="+ComId+"&Message="
                        +Uri.encode(Mess.getText().toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any successful HTTP response counts as sent, whatever its body.
                        Toast.makeText(FromClientMessage.this,R.string.MessageSend,Toast.LENGTH_SHORT).show();
                        finish();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(FromClientMessage.this,R.string.NoInternet,Toast.LENGTH_SHORT).show();
                    }
                });
        // Zero initial timeout, and a retry count of -1 so the request is not resent.
        sr.setRetryPolicy(new DefaultRetryPolicy( 0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }
}
