/*
 * Collects a client's registration details and sends them to the server. On create it starts three
 * concurrent Volley loads, for countries, funding options and buildings, and any country selection
 * then loads that country's cities. Each list is kept as a pair of arrays, ids and display names,
 * where index 0 is a prompt with id -1 and index i+1 holds server element i. That layout lets a
 * spinner position map straight to an id. register() checks the form and sends a GET whose reply
 * is either an "Exist" marker or the new client's Id, which is handed to ClientHome. A returning
 * activity with request code 0 can also trigger register().
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientRegister extends AppCompatActivity {
    /**
     * Each spinner field stays null until its list has loaded. register() uses that to tell
     * whether the matching id array exists.
     */
    Spinner sCountry,sCity,sFunding,sBulding;
    /**
     * Each id array pairs with the name array of the same kind: same length, same index, with slot
     * 0 as the prompt.
     */
    Integer[] CountryId,CityId,FundingId,BuldingId;
    String[] CountryData,CityData,FundingData,BuldingData;
    ProgressBar pro;
    /**
     * The language code defaults to "en". Any value containing "en" shows the Name key, and any
     * other value shows the NameAr key.
     */
    String lan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_register);
        pro = (ProgressBar)findViewById(R.id.progressbar);
        SharedPreferences share = getSharedPreferences("Shared", MODE_PRIVATE);
        lan=share.getString("Lan","en");
        Button btn = (Button) findViewById(R.id.btnregister);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             // The button can be pressed before the lists load. In that case register() shows the
             // incomplete-data toast because a spinner is still null.
             register();
            }
        });
        // The three loads run at once and share one progress bar, so the first to finish hides it
        // while the others may still be pending.
        getCountry();
        GetFunding();
        GetBulding();
    }

    void getCountry(){
        pro.setVisibility(View.VISIBLE);
        // A new RequestQueue is created on each call. The request runs on Volley's worker threads
        // and its result comes back on the main thread.
        RequestQueue queue =Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, RequestModel.URL+"Default/getCountry",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray arr = new JSONArray(response);
                            // Index 0 holds the prompt entry with id -1
                            CountryId=new Integer[arr.length()+1];
                            CountryData=new String[arr.length()+1];
                            CountryId[0]=-1;
                            CountryData[0]=getResources().getString(R.string.Country);
                            // The loop runs from 1 to length inclusive and reads element i-1. With
                            // two countries, elements 0 and 1 land in slots 1 and 2, after the
                            // prompt.
                            for (int i=1;i<=arr.length();i++){
                                JSONObject c = arr.getJSONObject(i-1);
                                // getInt and getString throw on a missing key, which sends the
                                // whole load to the catch.
                                CountryId[i]=c.getInt("Id");
                                CountryData[i]=c.getString(lan.contains("en")?"Name":"NameAr");
                            }
                            sCountry = (Spinner) findViewById(R.id.Country);
                            ArrayAdapter<String> aa = new ArrayAdapter<String>(ClientRegister.this,android.R.layout.simple_spinner_item,CountryData);
                            sCountry.setAdapter(aa);
                            sCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    try {
                                        // A failure inside getCity is swallowed here, so changing
                                        // country keeps working.
                                        getCity();
                                    }catch (Exception e){}
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            pro.setVisibility(View.INVISIBLE);
                        }catch(Exception e){
                            Log.d("e",e.getMessage());
                            pro.setVisibility(View.INVISIBLE);
                            Toast.makeText(ClientRegister.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClientRegister.this,R.string.NoInternet,Toast.LENGTH_SHORT).show();
                    }
                });
        // A retry count of -1 makes Volley's retry check fail on the first error, so each request
        // in this class is sent once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    void getCity(){
        pro.setVisibility(View.VISIBLE);
        RequestQueue queue =Volley.newRequestQueue(this);
        // The country spinner position indexes CountryId directly, because both use the same slot
        // layout.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, RequestModel.URL+"Default/getCity?CountryId="+CountryId[sCountry.getSelectedItemPosition()],
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray arr = new JSONArray(response);
                            // The arrays are built in locals and copied to the fields together
                            // only after the whole reply parses. This keeps CityId and CityData
                            // the same length and in step.
                            Integer[] ids=new Integer[arr.length()+1];
                            String[] names=new String[arr.length()+1];
                            ids[0]=-1;
                            names[0]=getResources().getString(R.string.City);
                            for (int i=1;i<=arr.length();i++){
                                JSONObject c = arr.getJSONObject(i-1);
                                ids[i]=c.getInt("Id");
                                names[i]=c.getString(lan.contains("en")?"Name":"NameAr");
                            }
                            CityId=ids;
                            CityData=names;
                            // sCity is set here only after CityId, so a non-null sCity means the
                            // city ids exist.
                            sCity = (Spinner) findViewById(R.id.City);
                            ArrayAdapter<String> aa = new ArrayAdapter<String>(ClientRegister.this,android.R.layout.simple_spinner_item,CityData);
                            sCity.setAdapter(aa);
                            pro.setVisibility(View.INVISIBLE);
                        }catch(Exception e){
                            // Rebinds the last complete list, if one has loaded
                            if (CityData != null) {
                                sCity = (Spinner) findViewById(R.id.City);
                                ArrayAdapter<String> aa = new ArrayAdapter<String>(ClientRegister.this,android.R.layout.simple_spinner_item,CityData);
                                sCity.setAdapter(aa);
                            }
                            pro.setVisibility(View.INVISIBLE);
                            }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClientRegister.this,R.string.NoInternet,Toast.LENGTH_SHORT).show();
                    }
                });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Follows the same pattern as getCity but takes no parameter. It is called once from onCreate
     * and fills FundingId and FundingData.
     */
    void GetFunding(){
        pro.setVisibility(View.VISIBLE);
        RequestQueue queue =Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, RequestModel.URL+"Default/getFunding",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray arr = new JSONArray(response);
                            // The arrays stay local until the parse succeeds, so a failed reply
                            // leaves the earlier pair untouched.
                            Integer[] ids=new Integer[arr.length()+1];
                            String[] names=new String[arr.length()+1];
                            ids[0]=-1;
                            names[0]=getResources().getString(R.string.Funding);
                            for (int i=1;i<=arr.length();i++){
                                JSONObject c = arr.getJSONObject(i-1);
                                ids[i]=c.getInt("Id");
                                names[i]=c.getString(lan.contains("en")?"Name":"NameAr");
                            }
                            FundingId=ids;
                            FundingData=names;
                            sFunding = (Spinner) findViewById(R.id.Funding);
                            ArrayAdapter<String> aa = new ArrayAdapter<String>(ClientRegister.this,android.R.layout.simple_spinner_item,FundingData);
                            sFunding.setAdapter(aa);
                            pro.setVisibility(View.INVISIBLE);
                        }catch(Exception e){
                            // Rebinds the last complete list, if one has loaded
                            if (FundingData != null) {
                                sFunding = (Spinner) findViewById(R.id.Funding);
                                ArrayAdapter<String> aa = new ArrayAdapter<String>(ClientRegister.this,android.R.layout.simple_spinner_item,FundingData);
                                sFunding.setAdapter(aa);
                            }
                            pro.setVisibility(View.INVISIBLE);
                            }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClientRegister.this,R.string.NoInternet,Toast.LENGTH_SHORT).show();
                    }
                });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Loads the building list into BuldingId and BuldingData in the same way as GetFunding.
     */
    void GetBulding(){
        pro.setVisibility(View.VISIBLE);
        RequestQueue queue =Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, RequestModel.URL+"Default/getBulding",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray arr = new JSONArray(response);
                            Integer[] ids=new Integer[arr.length()+1];
                            String[] names=new String[arr.length()+1];
                            ids[0]=-1;
                            names[0]=getResources().getString(R.string.Bulding);
                            for (int i=1;i<=arr.length();i++){
                                JSONObject c = arr.getJSONObject(i-1);
                                ids[i]=c.getInt("Id");
                                names[i]=c.getString(lan.contains("en")?"Name":"NameAr");
                            }
                            BuldingId=ids;
                            BuldingData=names;
                            sBulding = (Spinner) findViewById(R.id.Bulding);
                            ArrayAdapter<String> aa = new ArrayAdapter<String>(ClientRegister.this,android.R.layout.simple_spinner_item,BuldingData);
                            sBulding.setAdapter(aa);
                            pro.setVisibility(View.INVISIBLE);
                        }catch(Exception e){
                            // Rebinds the last complete list, if one has loaded
                            if (BuldingData != null) {
                                sBulding = (Spinner) findViewById(R.id.Bulding);
                                ArrayAdapter<String> aa = new ArrayAdapter<String>(ClientRegister.this,android.R.layout.simple_spinner_item,BuldingData);
                                sBulding.setAdapter(aa);
                            }
                            pro.setVisibility(View.INVISIBLE);
                            }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ClientRegister.this,R.string.NoInternet,Toast.LENGTH_SHORT).show();
                    }
                });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled. The stored "pt_response_code" text must contain "100"
        // for register() to run again; an empty or missing value never matches.
        if (requestCode == 0) {
            super.onActivityResult(requestCode, resultCode, data);
            SharedPreferences sp = getSharedPreferences("myapp_shared", 0);
            String response = sp.getString("pt_response_code", "");
            sp.getString("pt_transaction_id", "");
            if (response.contains("100")) {
                try {
                    // register() reads the form again, so the fields and spinners must still hold
                    // what the user entered.
                    register();
                } catch (Exception e) {
                }
            }
        }
    }

    // Query parameter value, URL-encoded so user input cannot break the query string
    private static String encode(Object value) {
        try {
            // String.valueOf turns the Editable into its text. For example, "a b&c" becomes
            // "a+b%26c".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this fallback is not expected
            // to run.
            return String.valueOf(value);
        }
    }

    /**
     * Fields are looked up on each call, which lets the method work both from the button and from
     * onActivityResult.
     */
    void register(){
        EditText Name = (EditText)findViewById(R.id.Name);
        EditText Address = (EditText)findViewById(R.id.Address);
        EditText Email = (EditText)findViewById(R.id.Email);
        EditText Phone = (EditText)findViewById(R.id.Phone);
        EditText Password = (EditText)findViewById(R.id.Password);
        EditText cPassword = (EditText)findViewById(R.id.cPassword);
        // matches("") is true only for an empty string, so a field holding only spaces passes.
        // Each null check comes before its getSelectedItemPosition() call, and position 0 is
        // rejected because it is the prompt with id -1.
        if(!Name.getText().toString().matches("")&&!Address.getText().toString().matches("")&&!Email.getText().toString().matches("")&&!Phone.getText().toString().matches("")&&!Password.getText().toString().matches("")&&!cPassword.getText().toString().matches("")&&sCountry!=null&&!(sCountry.getSelectedItemPosition()==0)&&sCity!=null&&!(sCity.getSelectedItemPosition()==0)&&sFunding!=null&&!(sFunding.getSelectedItemPosition()==0)&&sBulding!=null&&!(sBulding.getSelectedItemPosition()==0)){
            // The password comparison is exact and case-sensitive. A mismatch sends nothing and
            // only shows a toast.
            if(Password.getText().toString().equals(cPassword.getText().toString())) {
                pro.setVisibility(View.VISIBLE);
                RequestQueue queue = Volley.newRequestQueue(this);
                // Text fields go through encode(), while ids come from each spinner's position.
                // For example, position 3 on the city spinner sends CityId[3], which is the third
                // city from the server.
                StringRequest request = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/ClientRegister?Name=" + encode(Name.getText()) + "&Address=" + encode(Address.getText()) + "&Email=" + encode(Email.getText()) + "&Phone=" + encode(Phone.getText()) + "&Password=" + encode(Password.getText()) + "&CountryId=" + CountryId[sCountry.getSelectedItemPosition()].toString() + "&CityId=" + CityId[sCity.getSelectedItemPosition()].toString() + "&Funding=" + FundingId[sFunding.getSelectedItemPosition()].toString() + "&Build=" + BuldingId[sBulding.getSelectedItemPosition()].toString(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Any reply containing "Exist" is treated as a duplicate email.
                                // Every other body is taken as the new client's Id.
                                if (!response.contains("Exist")) {
                                    try {
                                        Intent signup = new Intent(ClientRegister.this, ClientHome.class);
                                        Bundle b = new Bundle();
                                        b.putString("Id", response);
                                        signup.putExtras(b);
                                        startActivity(signup);
                                        // finish() removes the form, so Back from ClientHome does
                                        // not return to it.
                                        ClientRegister.this.finish();
                                        pro.setVisibility(View.GONE);
                                    }catch (Exception e){
                                    }
                                } else {
                                    {
                                        Toast.makeText(ClientRegister.this, R.string.EmailExist, Toast.LENGTH_LONG).show();
                                        pro.setVisibility(View.GONE);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The Volley error's own message is shown here, not the
                                // no-connection string used by the list loaders.
                                Toast.makeText(ClientRegister.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                pro.setVisibility(View.GONE);
                            }
                        });
                request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(request);
            }
            else{
                Toast.makeText(ClientRegister.this, R.string.PasswordConfirmationNotValid, Toast.LENGTH_LONG).show();
            }
        }
        else{
            Toast.makeText(ClientRegister.this, R.string.PleaseCompleteDate, Toast.LENGTH_LONG).show();
        }
    }
}
