/*
 * Sign-in screen. onCreate asks for storage permission, then share() either clears a saved session
 * or sends a saved one straight to the client or company home. The buttons open registration,
 * visitor browsing or the login request. login checks that both fields are filled and sends the
 * credentials. On success it stores the account type, id and flags in the "Pre" preferences, which
 * share() reads on later launches.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

public class Login extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runtime permission checks exist only from API 23, and the request is made only while
        // write access is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
        // share() may start a home screen and call finish(); the remaining setup below still runs,
        // because finish only schedules the close.
        share();
        Button btnreu = (Button)findViewById(R.id.btnreguser);
        btnreu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent r = new Intent(Login.this,ClientRegister.class);
                startActivity(r);
            }
        });
        Button btnrec = (Button)findViewById(R.id.btnregcom);
        btnrec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent r = new Intent(Login.this,CompanyRegister.class);
                startActivity(r);
            }
        });
        // Visitors go to the client home with no extras and no stored session.
        Button btnvis = (Button)findViewById(R.id.btnvisitor);
        btnvis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent r = new Intent(Login.this,ClientHome.class);
                startActivity(r);
                finish();
            }
        });
        Button btnsig = (Button)findViewById(R.id.btnsignin);
        btnsig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }
    /**
     * Validates the two fields, then sends the login request; the progress bar shows until a
     * result arrives or validation fails.
     */
    void login(){
        final ProgressBar pro = (ProgressBar)findViewById(R.id.progressbar);
        pro.setVisibility(View.VISIBLE);
        final EditText UserName = (EditText)findViewById(R.id.txtUserName);
        final EditText Password = (EditText)findViewById(R.id.txtPassword);
        // matches("") is true only for empty text, so whitespace alone passes the check.
        if(UserName.getText().toString().matches("")){
            Toast.makeText(this,R.string.PleaseCompleteDate,Toast.LENGTH_SHORT).show();
            pro.setVisibility(View.GONE);
            return;
        }
        else if(Password.getText().toString().matches("")){
            Toast.makeText(this,R.string.PleaseCompleteDate,Toast.LENGTH_SHORT).show();
            pro.setVisibility(View.GONE);
            return;
        }
        RequestQueue queue = Volley.newRequestQueue(this);
        // The email and password are Uri-encoded into the GET query so characters such as "&" or
        // "+" reach the server intact.
        StringRequest sr = new StringRequest(Request.Method.GET,
                RequestModel.URL+"Default/UserLogin?Email="+Uri.encode(UserName.getText().toString())+
                        "&Password="+
                        Uri.encode(Password.getText().toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pro.setVisibility(View.GONE);

                        // The server's failure text is checked before any JSON parse, because that
                        // reply is not an object with the expected keys.
                        if(response.contains("Invalid Email or Password")){
                            pro.setVisibility(View.GONE);
                            Toast.makeText(Login.this,R.string.InvalidEmailOrPassword,Toast.LENGTH_LONG).show();
                        }
                            else{
                            try {
                                JSONObject js = new JSONObject(response);
                                String type = js.getString("Type");
                                String Id = js.getString("Id");
                                String Paied = js.getString("Paied");
                                String Approved = js.getString("Approved");
                                // Any type containing "Client" goes to the client home; every
                                // other type goes to the company home and also stores Approved.
                                if(type.contains("Client")){
                                    SharedPreferences pre = getSharedPreferences("Pre",MODE_PRIVATE);
                                    SharedPreferences.Editor ed = pre.edit();
                                    ed.putString("Type",type);
                                    ed.putString("Id",Id);
                                    ed.putString("Paied",Paied);
                                    // commit writes synchronously, so the session is on disk
                                    // before the home screen starts and before share() next reads
                                    // it.
                                    ed.commit();
                                    Intent i = new Intent(Login.this,ClientHome.class);
                                    Bundle bun = new Bundle();
                                    bun.putString("Id",Id);
                                    bun.putString("Paied",Paied);
                                    i.putExtras(bun);
                                    startActivity(i);
                                    finish();
                                }
                                else{
                                    SharedPreferences pre = getSharedPreferences("Pre",MODE_PRIVATE);
                                    SharedPreferences.Editor ed = pre.edit();
                                    ed.putString("Type",type);
                                    ed.putString("Id",Id);
                                    ed.putString("Approved",Approved);
                                    ed.putString("Paied",Paied);
                                    ed.commit();
                                    Intent i = new Intent(Login.this,CompanyHome.class);
                                    Bundle bun = new Bundle();
                                    bun.putString("Id",Id);
                                    bun.putString("Paied",Paied);
                                    bun.putString("Approved",Approved);
                                    i.putExtras(bun);
                                    startActivity(i);
                                    finish();
                                }
                            }catch (Exception ex){
                                Toast.makeText(Login.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pro.setVisibility(View.GONE);
                        Toast.makeText(Login.this,R.string.NoInternet,Toast.LENGTH_SHORT).show();
                    }
                });
        sr.setRetryPolicy(new DefaultRetryPolicy( 0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }
    /**
     * Signs out or resumes a session. An intent Id containing "Not" clears the stored Type and Id.
     * Missing extras throw, and the empty catch treats that as no sign-out request. A stored Type
     * then routes to the matching home with only the Id passed along.
     */
    void share(){
        try{
            Bundle bun = getIntent().getExtras();
            if(bun.getString("Id").contains("Not")){
                SharedPreferences pre = getSharedPreferences("Pre",MODE_PRIVATE);
                SharedPreferences.Editor ed = pre.edit();
                // Putting null for a key removes it, so the Type check below sees null and the
                // login screen stays.
                ed.putString("Type",null);
                ed.putString("Id",null);
                ed.commit();
            }
        }catch (Exception ex){}
        SharedPreferences pre = getSharedPreferences("Pre",MODE_PRIVATE);
        String type = pre.getString("Type",null);
        String Id = pre.getString("Id",null);
        // With no stored type, the method returns and the login form remains in use.
        if(type != null){
            if(type.contains("Client")){
                Intent i = new Intent(Login.this,ClientHome.class);
                Bundle bun = new Bundle();
                bun.putString("Id",Id);
                i.putExtras(bun);
                startActivity(i);
                finish();
            }
            else{
                Intent i = new Intent(Login.this,CompanyHome.class);
                Bundle bun = new Bundle();
                bun.putString("Id",Id);
                i.putExtras(bun);
                startActivity(i);
                finish();
            }
        }
    }
}
