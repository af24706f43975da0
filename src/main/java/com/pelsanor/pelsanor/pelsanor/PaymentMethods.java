/*
 * Lets the user choose between card payment and remittance, and completes the card payment once
 * its result comes back. onCreate copies Id, Type and Approved from the launching intent into
 * fields. Both click listeners and onActivityResult read those fields later. Each button forwards
 * Id and a normalized Type, adds Approved only for company users, and then finishes this screen.
 * When a result with request code 30 arrives, the stored payment response code decides whether to
 * report the payment to the backend, after which the matching home screen opens with Paied set to
 * "Yes".
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class PaymentMethods extends AppCompatActivity {

    /**
     * Filled from the intent extras in onCreate and read afterwards by the click listeners and
     * onActivityResult, so they have to be set before any click or result is handled.
     */
    String Id,Type,Approved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_methods);

        Button Visa= (Button) findViewById(R.id.btnvisa);

        // getExtras returns null when the launching intent has no extras, so this screen has to be
        // started with a bundle that holds at least Id and Type.
        Bundle Data=getIntent().getExtras();
        Id=Data.getString("Id");
        Type=Data.getString("Type");
        // Approved falls back to "Not" when the caller leaves it out, so the value forwarded to
        // company screens is never null.
        Approved=Data.getString("Approved","Not");
        Visa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type is matched by substring, so any value containing "Company" is treated as a
                // company account and re-sent as exactly "Company". Every other value is re-sent
                // as "Client", and only the company branch carries Approved on to the next screen.
                if(Type.contains("Company"))
                {
                    Intent payment = new  Intent (PaymentMethods.this, Payment.class);
                    Bundle b = new Bundle();
                    b.putString("Id", Id);
                    b.putString("Approved",Approved);
                    b.putString("Type", "Company");
                    payment.putExtras(b); //Put your id to your next Intent
                    startActivity(payment);
                    // Finishing takes this chooser off the back stack, so pressing back on the
                    // payment screen does not return here.
                    finish();
                }
                else
                {
                    Intent payment = new  Intent (PaymentMethods.this, Payment.class);
                    Bundle b = new Bundle();
                    b.putString("Id", Id);
                    b.putString("Type", "Client");
                    payment.putExtras(b); //Put your id to your next Intent
                    startActivity(payment);
                    finish();
                }

            }
        });

        Button Reminace= (Button) findViewById(R.id.btnremittance);

        Reminace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same routing as the card button but toward Remittance, which reads the same Id,
                // Type and Approved keys.
                if(Type.contains("Company"))
                {
                    Intent payment = new  Intent (PaymentMethods.this, Remittance.class);
                    Bundle b = new Bundle();
                    b.putString("Id", Id);
                    b.putString("Approved",Approved);
                    b.putString("Type", "Company");
                    payment.putExtras(b); //Put your id to your next Intent
                    startActivity(payment);
                    finish();

                }
                else
                {
                    Intent payment = new  Intent (PaymentMethods.this, Remittance.class);
                    Bundle b = new Bundle();
                    b.putString("Id", Id);
                    b.putString("Type", "Client");
                    payment.putExtras(b); //Put your id to your next Intent
                    startActivity(payment);
                    finish();

                }

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 30) { // 30 is the request code of the payment result

            // The base call and all handling below run only for request code 30; results with any
            // other request code are ignored.
            super.onActivityResult(requestCode, resultCode, data);
            // The payment outcome is read from the private "myapp_shared" preferences, not from
            // the returned intent. pt_response_code must already be stored there, or the empty
            // default fails the check below.
            SharedPreferences response = PaymentMethods.this.getSharedPreferences("myapp_shared", Context.MODE_PRIVATE);
            String responsecode = response.getString("pt_response_code", "");
            response.getString("pt_transaction_id", "");

            // Substring test on the stored code: "100" passes, and a missing key (empty string)
            // does not, so nothing is sent to the backend.
            if(responsecode.contains("100"))
            {
                try
                {

                    // Company accounts call Default/PaiedCom and return to CompanyHome with
                    // Approved. Clients call Default/Paied and return to ClientHome without it.
                    if (Type.contains("Company"))
                    {
                        RequestQueue queue = Volley.newRequestQueue(PaymentMethods.this);
                        StringRequest request = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/PaiedCom?Id=" + Id, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {


                                // The reply body is not inspected; any successful HTTP response
                                // counts as confirmation and moves on to the home screen.
                                try {

                                    Intent payment = new Intent(PaymentMethods.this, CompanyHome.class);
                                    Bundle b = new Bundle();
                                    b.putString("Id", Id);
                                    b.putString("Paied", "Yes");
                                    b.putString("Approved",Approved);
                                    payment.putExtras(b); //Put your id to your next Intent
                                    startActivity(payment);
                                    finish();

                                } catch (Exception ex) {

                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {


                                // On a network failure the user stays on this screen with a toast,
                                // and the paid notice is not sent again.
                                Toast.makeText(PaymentMethods.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();


                            }
                        });
                        // An initial timeout of 0 with a retry limit of -1 means Volley makes no
                        // second attempt after a failed one.
                        request.setRetryPolicy(new DefaultRetryPolicy(
                                0,
                                -1,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        queue.add(request);

                    }
                    else
                    {
                        // Client branch: same flow against Default/Paied, ending on ClientHome
                        // without Approved.
                        RequestQueue queue = Volley.newRequestQueue(PaymentMethods.this);
                        StringRequest request = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/Paied?Id=" + Id, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {


                                try {

                                    Intent payment = new Intent(PaymentMethods.this, ClientHome.class);
                                    Bundle b = new Bundle();
                                    b.putString("Id", Id);
                                    b.putString("Paied", "Yes");
                                    payment.putExtras(b); //Put your id to your next Intent
                                    startActivity(payment);
                                    finish();

                                } catch (Exception ex) {

                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {


                                Toast.makeText(PaymentMethods.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();


                            }
                        });
                        request.setRetryPolicy(new DefaultRetryPolicy(
                                0,
                                -1,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        queue.add(request);

                    }



                } catch (Exception Ex) {

                }



            }



        }

    }
}
