/*
 * Collects a card number, CVV, expiry year and month, and sends them together with the account Id
 * and Type to the server's PayItNow endpoint. On a reply containing "OK" it marks the account as
 * paid and opens the matching home screen. onCreate reads the Id, Type and Approved extras that
 * the caller must supply. Pay checks that every field is filled, then sends the GET request, whose
 * listener decides between success and the ErrorInPayment message. On success, "Paied" = "Yes" is
 * saved in the "Pre" preferences, and Id, Approved and Paied are passed to CompanyHome or
 * ClientHome before this screen finishes.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class Payment extends AppCompatActivity {
    String Id, Type,Approved;
    ProgressBar progressbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Button btnsearch = (Button)findViewById(R.id.btnsearch);
         progressbar=(ProgressBar)findViewById(R.id.progressbar);
        Bundle extra = getIntent().getExtras();
        // The starting intent must carry extras, or extra is null; Id and Type have no default,
        // while Approved falls back to "Not".
        Id = extra.getString("Id");
        Type = extra.getString("Type");
        Approved = extra.getString("Approved", "Not");
        btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pay();
            }
        });
    }
void Pay(){
  try {
      EditText CardNumber = (EditText) findViewById(R.id.CardNumber);
      EditText CVV = (EditText) findViewById(R.id.CVV);
      EditText Year = (EditText) findViewById(R.id.Year);
      EditText Month = (EditText) findViewById(R.id.Month);
      // The spinner is shown first, so each early return below has to hide it again.
      progressbar.setVisibility(View.VISIBLE);
      // matches("") is true only for an empty string, so a field holding only spaces passes;
      // fields are checked in the order card, CVV, year, month, and the first empty one stops with
      // PleaseCompleteDate.
      if (CardNumber.getText().toString().matches("")) {
          Toast.makeText(Payment.this, R.string.PleaseCompleteDate, Toast.LENGTH_SHORT).show();
          progressbar.setVisibility(View.GONE);

          return;
      }
      if (CVV.getText().toString().matches("")) {
          Toast.makeText(Payment.this, R.string.PleaseCompleteDate, Toast.LENGTH_SHORT).show();
          progressbar.setVisibility(View.GONE);
          return;
      }
      if (Year.getText().toString().matches("")) {
          Toast.makeText(Payment.this, R.string.PleaseCompleteDate, Toast.LENGTH_SHORT).show();
          progressbar.setVisibility(View.GONE);
          return;
      }
      if (Month.getText().toString().matches("")) {
          Toast.makeText(Payment.this, R.string.PleaseCompleteDate, Toast.LENGTH_SHORT).show();
          progressbar.setVisibility(View.GONE);
          return;
      }

      RequestQueue queue = Volley.newRequestQueue(this);  // this = context
      // Values go into the query string as typed, e.g. Id 7, Type "Client", card "1234", month
      // "05", year "27", CVV "999" gives
      // PayItNow?Id=7&Type=Client&Card=1234&Month=05&Year=27&SecurityCode=999.
      StringRequest jsObjRequest = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/PayItNow?Id=" + Id + "&Type=" + Type + "&Card=" + CardNumber.getText() + "&Month=" + Month.getText() + "&Year=" + Year.getText() + "&SecurityCode=" + CVV.getText(), new com.android.volley.Response.Listener<String>() {

          @Override
          public void onResponse(String s) {
              progressbar.setVisibility(View.GONE);
              try {


                  // Any reply containing "OK" anywhere counts as success.
                  if (s.contains("OK")) {

                      SharedPreferences pre = getSharedPreferences("Pre", Context.MODE_PRIVATE);
                      SharedPreferences.Editor editor = pre.edit();

                      editor.putString("Paied", "Yes");

                      // commit writes synchronously, so the paid flag is stored before the home
                      // screen starts.
                      editor.commit();
                      // Any Type containing "Company" goes to CompanyHome; every other Type goes
                      // to ClientHome.
                      if (Type.contains("Company")) {
                          Intent home = new Intent(Payment.this, CompanyHome.class);
                          Bundle b = new Bundle();
                          b.putString("Id", Id);
                          b.putString("Paied", "Yes");
                          b.putString("Approved", Approved);
                          home.putExtras(b);
                          Toast.makeText(Payment.this, R.string.THankyou, Toast.LENGTH_SHORT).show();
                          startActivity(home);
                          finish();
                      } else {
                          Intent home = new Intent(Payment.this, ClientHome.class);
                          Bundle b = new Bundle();
                          b.putString("Id", Id);
                          b.putString("Paied", "Yes");
                          b.putString("Approved", Approved);
                          home.putExtras(b);
                          Toast.makeText(Payment.this, R.string.THankyou, Toast.LENGTH_SHORT).show();
                          startActivity(home);
                          finish();
                      }
                  } else {
                      Toast.makeText(Payment.this, R.string.ErrorInPayment, Toast.LENGTH_SHORT).show();
                      progressbar.setVisibility(View.GONE);

                  }
              }catch(Exception ex){

              }
          }
      }, new com.android.volley.Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {

              try {
                  Toast.makeText(Payment.this, R.string.ErrorInPayment, Toast.LENGTH_SHORT).show();
                  progressbar.setVisibility(View.GONE);
              } catch (Resources.NotFoundException e) {
                  e.printStackTrace();
              }

          }
      });
      // -1 retries means a failed payment request is sent only once, and a 0 ms timeout is passed
      // to the connection, where 0 means no time limit.
      jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
              0,
              -1,
              DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Add the request to the RequestQueue.
      queue.add(jsObjRequest);
  }catch(Exception ex){

  }
}
}
