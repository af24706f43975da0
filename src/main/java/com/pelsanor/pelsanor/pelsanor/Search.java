/*
 * Collects a company name, a project name and an optional department, then opens SearchResult with
 * them. onCreate reads the language and the user Id, and getDept loads the departments into a
 * spinner whose first entry is a localized prompt with id -1. search maps the selected spinner
 * position into the parallel DeptId array, so both arrays must keep the prompt at index 0.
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

public class Search extends AppCompatActivity {


    Spinner sDept;
    /**
     * Parallel arrays: index 0 is the prompt with id -1, and index i+1 holds the i-th department
     * from the reply.
     */
    String[] DeptData;
    Integer[] DeptId;
    private ProgressBar progressbar;
    String Id, lan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        SharedPreferences spf = getSharedPreferences("Shared", MODE_PRIVATE);
        lan = spf.getString("Lan", "en");

        Bundle b = getIntent().getExtras();
        Id = b.getString("Id");

        sDept = (Spinner) findViewById(R.id.Dept);

        getDept();

        Button btnsearch = (Button) findViewById(R.id.btnsearch);
        btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

    }

    /**
     * Reads both fields when the button is pressed and passes their text unchanged, empty strings
     * included.
     */
    void search() {

        EditText CompanyName = (EditText) findViewById(R.id.CompanyName);
        EditText ProjectName = (EditText) findViewById(R.id.ProjectName);

        Intent result = new Intent(this, SearchResult.class);
        Bundle bundle = new Bundle();
        bundle.putString("Id", Id);
        bundle.putString("CompanyName", CompanyName.getText().toString());
        bundle.putString("ProjectName", ProjectName.getText().toString());
        // -1, as the placeholder, while the department list has not loaded
        bundle.putString("DeptId", DeptId == null ? "-1" : DeptId[sDept.getSelectedItemPosition()].toString());

        result.putExtras(bundle);
        startActivity(result);
    }

    void getDept() {

        progressbar.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, RequestModel.URL + "Default/GetDepartments", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray Departmet = new JSONArray(response);

                    // One extra slot holds the prompt: a reply with 3 departments gives arrays of
                    // length 4.
                    DeptId = new Integer[Departmet.length() + 1];
                    DeptData = new String[Departmet.length() + 1];
                    JSONObject Dept;

                    DeptId[0] = -1;
                    DeptData[0] = getResources().getString(R.string.Department);

                    // d runs from 1 to length and reads JSON index d-1, so department 0 lands in
                    // slot 1 and slot 0 keeps the prompt.
                    for (int d = 1; d <= Departmet.length(); d++) {

                        Dept = Departmet.getJSONObject(d - 1);

                        DeptId[d] = Dept.getInt("Id");
                        // Any lan containing "en" takes Name; anything else takes NameAr.
                        DeptData[d] = Dept.getString(lan.contains("en") ? "Name" : "NameAr");

                    }

                    sDept = (Spinner) findViewById(R.id.Dept);
                    // Spinner position p maps directly to DeptId[p] in search.
                    ArrayAdapter arrayAdapter = new ArrayAdapter(Search.this, android.R.layout.simple_spinner_item, DeptData);
                    sDept.setAdapter(arrayAdapter);

                    progressbar.setVisibility(View.INVISIBLE);
                } catch (Exception ex) {
                    // A malformed reply or a missing key ends up here, and no adapter is set on
                    // the spinner.
                    progressbar.setVisibility(View.INVISIBLE);
                    Toast.makeText(Search.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // DeptId stays null on this path, so search sends "-1" as the department.
                Toast.makeText(Search.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        // A timeout of 0 with a retry limit of -1 means the department list is not requested again
        // after a failure.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
}
