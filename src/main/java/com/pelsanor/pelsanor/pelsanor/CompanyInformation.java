/*
 * Collects the second part of a company registration. It loads department and commercial-activity
 * choices from the server into two spinners, then validates the form. It merges the form with the
 * account fields passed in the launching intent and posts the combined record as JSON. Both lists
 * load in parallel at creation and share one progress bar, and register() needs both because it
 * looks up the selected ids in the arrays they fill. A successful response opens the company home
 * screen with the new id and closes this one, while a response marked as existing shows the
 * email-exists message.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInformation extends AppCompatActivity {
    /**
     * Parallel arrays: DeptData[i] is the label shown at spinner position i and DeptId[i] is its
     * server id; CommercialData and CommercialId follow the same rule, and index 0 of each pair is
     * a placeholder with id -1.
     */
    String[] DeptData;
    Integer[] DeptId;
    String[] CommercialData;
    Integer[] CommercialId;
    String lan;
    /**
     * One bar is shared by both list loaders and by register(); each loader hides it when its own
     * response is handled, regardless of the other.
     */
    private ProgressBar progressbar;
 /**
  * Both spinners stay null until their list arrives; register() checks sDept for null, and it
  * reads sCommercial only after the position check on the same view.
  */
 Spinner         sDept ,sCommercial;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_information);

        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        SharedPreferences sh = getSharedPreferences("Shared", MODE_PRIVATE);
        // Any stored language containing "en" selects the Name field for list labels, otherwise
        // NameAr; "en" is the default.
        lan = sh.getString("Lan", "en");

                // The two requests are independent and may complete in either order.
                getDept();
        getCommercialActivitie();

        Button but = (Button) findViewById(R.id.btnregister);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from register(), such as a JSON error while building the request
                // body, is caught and dropped here, so the user sees nothing in that case.
                try {
                    register();
                } catch (Exception ex) {

                }
            }
        });
    }




    /**
     * GETs the department list and builds the placeholder-first arrays and the spinner adapter
     * from it.
     */
    void getDept() {
        progressbar.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/GetDepartments", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray arr = new JSONArray(response);
                    // Index 0 holds the placeholder entry shown before a choice is made
                    DeptId = new Integer[arr.length() + 1];
                    // Example: a response with three departments gives arrays of length four,
                    // where spinner position 2 maps to the second department in the response (JSON
                    // index 1).
                    DeptData = new String[arr.length() + 1];
                    DeptId[0] = -1;
                    DeptData[0] = getResources().getString(R.string.Department);

                    // The loop runs from 1 to length so that each JSON index i-1 lands one slot
                    // after the placeholder.
                    for (int i = 1; i <= arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i - 1);
                        DeptId[i] = obj.getInt("Id");
                        DeptData[i] = lan.contains("en") ? obj.getString("Name") : obj.getString("NameAr");
                    }
                    sDept = (Spinner) findViewById(R.id.Dept);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(CompanyInformation.this,
                            android.R.layout.simple_spinner_item, DeptData);
                    sDept.setAdapter(adapter);
                    progressbar.setVisibility(View.INVISIBLE);
                } catch (Exception ex) {
                    progressbar.setVisibility(View.INVISIBLE);
                    Toast.makeText(CompanyInformation.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CompanyInformation.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        // Zero initial timeout and a retry limit of -1, so a failed attempt is not retried.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 is handled; the returned Intent is not read, and the outcome is
        // taken from the "myapp_shared" preferences instead.
        if (requestCode == 0) {
            super.onActivityResult(requestCode, resultCode, data);
            SharedPreferences sharedPreferences = getSharedPreferences("myapp_shared", MODE_PRIVATE);
            String responseCode = sharedPreferences.getString("pt_response_code", "");
            String transactionId = sharedPreferences.getString("pt_transaction_id", "");
            // register() runs again only if the stored response code contains "100"; a missing
            // code is read as empty and does not match, so the form is left as it is.
            if (responseCode.contains("100")) {
                try {
                    register();
                } catch (Exception ex) {

                }
            }

        }
    }

    /**
     * Same pattern as getDept, for the commercial-activity list, with its own placeholder text at
     * index 0.
     */
    void getCommercialActivitie() {
        progressbar.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/GetCommercialActivitie", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray arr = new JSONArray(response);
                    // E.g. five activities in the response give six slots; CommercialId[0] = -1 is
                    // never sent because register() requires a position above 0.
                    CommercialId = new Integer[arr.length() + 1];
                    CommercialData = new String[arr.length() + 1];
                    CommercialId[0] = -1;
                    CommercialData[0] = getResources().getString(R.string.ChooseCommercialActivitie);

                    for (int i = 1; i <= arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i - 1);
                        CommercialId[i] = obj.getInt("Id");
                        CommercialData[i] = lan.contains("en") ? obj.getString("Name") : obj.getString("NameAr");
                    }
                    sCommercial = (Spinner) findViewById(R.id.CommercialActivitie);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(CompanyInformation.this,
                            android.R.layout.simple_spinner_item, CommercialData);
                    sCommercial.setAdapter(adapter);
                    progressbar.setVisibility(View.INVISIBLE);
                } catch (Exception ex) {
                    progressbar.setVisibility(View.INVISIBLE);
                    Toast.makeText(CompanyInformation.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CompanyInformation.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        sr.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }



    /**
     * Reads the six text fields and both spinners, and only if all pass does it build a
     * CompanyRequest and POST it; otherwise it hides the bar and asks the user to complete the
     * data. It throws JSONException when the Gson output cannot be parsed into a JSONObject.
     */
    void register() throws JSONException {
        progressbar.setVisibility(View.VISIBLE);
        Spinner CommercialActivitie = (Spinner) findViewById(R.id.CommercialActivitie);
        EditText LegalForm = (EditText) findViewById(R.id.LegalForm);
        EditText Fax = (EditText) findViewById(R.id.Fax);
        EditText EstablishmentDate = (EditText) findViewById(R.id.EstablishmentDate);
        EditText FinishedProjectNumber = (EditText) findViewById(R.id.FinishedProjectNumber);
        EditText CurrentProjectNumber = (EditText) findViewById(R.id.CurrentProjectNumber);
        EditText Manager = (EditText) findViewById(R.id.Manager);

        // matches("") is true only for an empty string, so a field holding just spaces passes.
        // Position 0 is the placeholder on both spinners, so each needs a real choice, and a null
        // sDept (departments not loaded) also fails the check.
        if (CommercialActivitie.getSelectedItemPosition() > 0 && !LegalForm.getText().toString().matches("") && !Fax.getText().toString().matches("")
                && !EstablishmentDate.getText().toString().matches("") && !FinishedProjectNumber.getText().toString().matches("")
                && !CurrentProjectNumber.getText().toString().matches("") && !Manager.getText().toString().matches("") && (sDept != null && sDept.getSelectedItemPosition() != 0)) {

            // The account fields come from the launching intent, and all seven keys must be
            // present, since a null from getString makes the toString() call throw.
            Bundle b = getIntent().getExtras();
            CompanyRequest model = new CompanyRequest();
            model.NameAr = b.getString("NameAr").toString();
            model.Name = b.getString("Name").toString();
            model.City = b.getString("City").toString();
            model.Country = b.getString("Country").toString();
            model.Email = b.getString("Email").toString();
            model.Phone = b.getString("Phone").toString();
            model.Password = b.getString("Password").toString();

            // The spinner position indexes straight into the id array, e.g. position 3 sends
            // CommercialId[3] as text.
            model.CommercialActivitie = CommercialId[sCommercial.getSelectedItemPosition()].toString();
            model.LegalForm = LegalForm.getText().toString();
            model.Fax = Fax.getText().toString();
            model.EstablishmentDate = EstablishmentDate.getText().toString();
            model.FinishedProjectNumber = FinishedProjectNumber.getText().toString();
            model.CurrentProjectNumber = CurrentProjectNumber.getText().toString();
            model.Manager = Manager.getText().toString();
            model.DeptId = DeptId[sDept.getSelectedItemPosition()].toString();




          final  Gson gson = new Gson();
                RequestQueue queue = Volley.newRequestQueue(this);
                // Gson turns the model's fields into a JSON string, which is parsed again into the
                // JSONObject that Volley sends as the POST body.
                JsonObjectRequest sr = new JsonObjectRequest(Request.Method.POST, RequestModel.URL + "Default/CompanyRegister", new JSONObject(gson.toJson(model)), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A Type containing "Exist" means the email is already registered;
                            // every other Type is treated as success and must carry an "Id".
                            if (!response.getString("Type").contains("Exist")) {
                                try {
                                    String id = response.getString("Id");
                                    Intent myIntent = new Intent(CompanyInformation.this, CompanyHome.class);
                                    Bundle b = new Bundle();
                                    b.putString("Id", id);
                                    myIntent.putExtras(b);

                                    CompanyInformation.this.startActivity(myIntent);
                                    // finish() removes this form from the back stack, so pressing
                                    // back on the home screen does not return to it.
                                    CompanyInformation.this.finish();
                                } catch (Exception ex) {

                                }
                            } else {
                                Toast.makeText(CompanyInformation.this, R.string.EmailExist, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressbar.setVisibility(View.INVISIBLE);
                        Toast.makeText(CompanyInformation.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                    }
                });
                // Zero initial timeout and a retry limit of -1, so a failed registration attempt
                // is not retried.
                sr.setRetryPolicy(new DefaultRetryPolicy(
                        0,
                        -1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(sr);


        } else {
            progressbar.setVisibility(View.INVISIBLE);
            Toast.makeText(this, R.string.PleaseCompleteDate, Toast.LENGTH_LONG).show();
        }
    }
}
