/*
 * Collects a new company's sign-up details and hands them, with the chosen country and city ids,
 * to CompanyInformation. onCreate reads the language preference and calls getCountry, which loads
 * countries into a spinner. Each country selection calls getCity, which loads that country's
 * cities into a second spinner. Both lists are parallel id and name arrays with a placeholder at
 * index 0, so a spinner position maps straight to an id. register checks the form, then starts
 * CompanyInformation with the text fields and the selected ids and closes this screen.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Context;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyRegister extends AppCompatActivity {

    /**
     * Both spinner fields stay null until their list has loaded, and register treats a null
     * spinner as incomplete input.
     */
    Spinner sCountry;
    Spinner sCity;
    /**
     * Spinner labels; CountryId holds the server id at the same index, with -1 at index 0 for the
     * placeholder.
     */
    String[] CountryData;
    Integer[] CountryId;
    /**
     * Same layout as the country arrays, for the selected country's cities; both stay null until a
     * city list has parsed.
     */
    String[] CityData;
    Integer[] CityId;
    private ProgressBar progressbar;
    String lan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_register);

        SharedPreferences shre = getSharedPreferences("Shared",Context.MODE_PRIVATE);
        lan=shre.getString("Lan","en");

        Button btnregister= (Button)findViewById(R.id.btnregister);
        btnregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        getCountry();
    }


    void getCountry()
    {
        progressbar.setVisibility(View.VISIBLE);
        RequestQueue queue= Volley.newRequestQueue(CompanyRegister.this);
        StringRequest stringRequest= new StringRequest(Request.Method.GET, RequestModel.URL+"Default/getCountry", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try{

                    JSONArray arr= new JSONArray(response);
                    JSONObject obj;
                    // One slot more than the response, so index 0 holds the placeholder; with 3
                    // countries the arrays have length 4, and response item 2 lands at index 3.
                    CountryId =new Integer[arr.length()+1];
                    CountryData =new String[arr.length()+1];
                    CountryId[0]=-1;
                    CountryData[0]=getResources().getString(R.string.Country);

                    for(int i=1;i<=arr.length();i++)
                    {
                        obj = arr.getJSONObject(i-1);
                        CountryId[i]=obj.getInt("Id");
                        // Any language value containing "en" reads "Name"; any other value reads
                        // "NameAr", the same rule getCity uses.
                        String sname =lan.contains("en")? "Name":"NameAr";
                        CountryData[i]=obj.getString(sname);
                    }
                    // SPIN
                    sCountry = (Spinner) findViewById(R.id.Country);
                    ArrayAdapter adapter = new ArrayAdapter(CompanyRegister.this,android.R.layout.simple_spinner_item, CountryData);
                    sCountry.setAdapter(adapter);
                    // Android also reports the first selection made when the adapter is set, so
                    // getCity first runs for the placeholder with id -1.
                    sCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Exceptions thrown while building or queuing the city request are
                            // caught and dropped, so the selection change itself still goes
                            // through.
                            try {
                                getCity();
                            }
                            catch (Exception ex){}
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // Hidden here when parsing succeeds, else in the catch.
                    progressbar.setVisibility(View.INVISIBLE);
                }
                catch(Exception ex)
                {
                    // Any exception inside the try ends here, including a malformed or partial
                    // response; if it comes before the spinner is looked up, sCountry stays null
                    // and register rejects the form.
                    Log.d("e",ex.getMessage());
                    progressbar.setVisibility(View.INVISIBLE);
                    Toast.makeText(CompanyRegister.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                Toast.makeText(CompanyRegister.this,R.string.NoInternet, Toast.LENGTH_SHORT).show();

            }
        });
        // A 0 ms timeout, which the connection treats as no limit, and -1 retries, so a failed
        // request is not retried.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    void getCity()
    {
        progressbar.setVisibility(View.VISIBLE);
        RequestQueue queue= Volley.newRequestQueue(CompanyRegister.this);
        // The selected position indexes CountryId: position 2 sends the id of the second country
        // in the response, and position 0 sends -1.
        StringRequest stringRequest= new StringRequest(Request.Method.GET, RequestModel.URL+"Default/getCity?CountryId=" + CountryId[sCountry.getSelectedItemPosition()], new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try{

                    JSONArray arr= new JSONArray(response);
                    JSONObject obj;
                    // Same layout as the country arrays: placeholder "City" with id -1 at index 0,
                    // and response item j at index j+1. They replace the lists once complete.
                    Integer[] ids =new Integer[arr.length()+1];
                    String[] names =new String[arr.length()+1];
                    ids[0]=-1;
                    names[0]=getResources().getString(R.string.City);

                    for(int i=1;i<=arr.length();i++)
                    {
                        obj = arr.getJSONObject(i-1);
                        ids[i]=obj.getInt("Id");
                        String sname =lan.contains("en")? "Name":"NameAr";
                        names[i]=obj.getString(sname);
                    }
                    CityId =ids;
                    CityData =names;
                    // SPIN
                    sCity = (Spinner) findViewById(R.id.City);
                    ArrayAdapter adapter = new ArrayAdapter(CompanyRegister.this,android.R.layout.simple_spinner_item, CityData);
                    // A new adapter puts the selection back at index 0, the placeholder, so the
                    // user has to pick a city again after every country change.
                    sCity.setAdapter(adapter);


                    progressbar.setVisibility(View.INVISIBLE);
                }
                catch(Exception ex)
                {
                    // Rebinds the last complete list, if one has loaded.
                    if (CityData != null) {
                        sCity = (Spinner) findViewById(R.id.City);
                        ArrayAdapter adapter = new ArrayAdapter(CompanyRegister.this,android.R.layout.simple_spinner_item, CityData);
                        sCity.setAdapter(adapter);
                    }
                    // A parse failure here shows no toast, unlike in getCountry.
                    progressbar.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                Toast.makeText(CompanyRegister.this,R.string.NoInternet, Toast.LENGTH_SHORT).show();

            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }



    void register()
    {
        EditText txtname=(EditText)findViewById(R.id.Name);
        EditText txtnameAr=(EditText)findViewById(R.id.NameAr);
        EditText txtemail=(EditText)findViewById(R.id.Email);
        EditText txtphone=(EditText)findViewById(R.id.Phone);
        EditText txtpwd=(EditText)findViewById(R.id.Password);
        EditText txtcpwd=(EditText)findViewById(R.id.cPassword);
        // Every text field must be non-empty and both spinners loaded and off index 0. matches("") is
        // true only for the empty string, so whitespace-only input passes.
        if(txtnameAr.getText().toString().matches("")||txtname.getText().toString().matches("")||txtemail.getText().toString().matches("")||txtphone.getText().toString().matches("")||txtpwd.getText().toString().matches("")||txtcpwd.getText().toString().matches("")||sCountry==null||sCountry.getSelectedItemPosition()==0||sCity==null||sCity.getSelectedItemPosition()==0)
        {
            Toast.makeText(CompanyRegister.this,R.string.PleaseCompleteDate, Toast.LENGTH_LONG).show();
            return;
        }
        // Passwords are compared exactly, keeping case and whitespace.
        if(!txtpwd.getText().toString().equals(txtcpwd.getText().toString()))
        {
            Toast.makeText(CompanyRegister.this,R.string.PasswordConfirmationNotValid, Toast.LENGTH_LONG).show();
            return;
        }


            //Company Request Data

            Intent intent=new Intent(this,CompanyInformation.class);
            Bundle bundle=new Bundle();
            bundle.putString("Name",txtname.getText().toString());
            bundle.putString("NameAr",txtnameAr.getText().toString());
            // Both positions are at least 1 after the check above, so the placeholder id -1 is
            // never sent; ids go out as text, for example "12".
            bundle.putString("City",CityId[sCity.getSelectedItemPosition()].toString());
            bundle.putString("Country",CountryId[sCountry.getSelectedItemPosition()].toString());
            bundle.putString("Email",txtemail.getText().toString());
            bundle.putString("Phone",txtphone.getText().toString());
            bundle.putString("Password",txtpwd.getText().toString());
            intent.putExtras(bundle);
            startActivity(intent);
            // finish closes this screen, so going back from CompanyInformation does not return to
            // the form.
            finish();
    }
}
