/*
 * Sends a remittance number typed by the user to the backend, then returns to the matching home
 * screen. onCreate stores Id, Type and Approved from the launching intent, and the Send button
 * calls Pay. Pay picks the company or client endpoint by Type and URL-encodes the typed value into
 * the query. On a successful reply it thanks the user, opens CompanyHome or ClientHome and
 * finishes this screen.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Intent;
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

import java.net.URLEncoder;

public class Remittance extends AppCompatActivity {

    /**
     * Set in onCreate from the intent extras; Pay and its response callbacks read them later.
     */
    String Id, Type, Approved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remittance);

        Button Send = (Button) findViewById(R.id.btnsend);

        Bundle Data = getIntent().getExtras();
        Id = Data.getString("Id");
        Type = Data.getString("Type");
        // Approved defaults to "Not" when the caller leaves it out, so the value forwarded to
        // CompanyHome is never null.
        Approved = Data.getString("Approved", "Not");

        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Pay();

            }
        });


    }

    /**
     * Reads the field when Send is pressed, so each press sends the current text; an empty field
     * is sent as an empty Value. The outer try is there because URLEncoder.encode declares
     * UnsupportedEncodingException.
     */
    void Pay() {
        try {

            EditText RemitanceNum = (EditText) findViewById(R.id.RemitanceNum);

            // Substring match: any Type containing "Company" uses RemitanceCom, and every other
            // Type uses Remitance.
            if (Type.contains("Company")) {
                RequestQueue queue = Volley.newRequestQueue(Remittance.this);
                // URLEncoder with UTF-8 escapes the typed value, for example "12 34" becomes
                // "12+34"; Id is appended as it is.
                StringRequest request = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/RemitanceCom?Id=" + Id+"&Value="+URLEncoder.encode(RemitanceNum.getText().toString(), "UTF-8"), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        // The reply body is ignored; any successful HTTP response counts as
                        // accepted.
                        try {

                            Intent payment = new Intent(Remittance.this, CompanyHome.class);
                            Bundle b = new Bundle();
                            b.putString("Id", Id);
                            // Only the company path forwards Approved to its home screen.
                            b.putString("Approved", Approved);

                            payment.putExtras(b); //Put your id to your next Intent

                            Toast.makeText(Remittance.this,R.string.THankyou, Toast.LENGTH_SHORT).show();
                            startActivity(payment);
                            finish();

                        } catch (Exception ex) {

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // On failure the user stays on this screen with the text still in the
                        // field and can press Send again.
                        Toast.makeText(Remittance.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();


                    }
                });
                // A timeout of 0 with a retry limit of -1 means no retry after a failed attempt.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        0,
                        -1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);

            } else {

                RequestQueue queue = Volley.newRequestQueue(Remittance.this);
                // Client path: same request shape against Default/Remitance, ending on ClientHome
                // with only Id.
                StringRequest request = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/Remitance?Id=" + Id+"&Value="+URLEncoder.encode(RemitanceNum.getText().toString(), "UTF-8"), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {

                            Intent payment = new Intent(Remittance.this, ClientHome.class);
                            Bundle b = new Bundle();
                            b.putString("Id", Id);

                            payment.putExtras(b); //Put your id to your next Intent

                            Toast.makeText(Remittance.this,R.string.THankyou, Toast.LENGTH_SHORT).show();
                            startActivity(payment);
                            finish();

                        } catch (Exception ex) {

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        Toast.makeText(Remittance.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();


                    }
                });
                request.setRetryPolicy(new DefaultRetryPolicy(
                        0,
                        -1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);


            }

        } catch (Exception ex) {

        }
    }
}
