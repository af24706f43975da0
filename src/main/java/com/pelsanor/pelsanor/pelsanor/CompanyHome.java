/*
 * Runs a company's home screen: a drawer of company actions, a two-column department grid, country
 * and city spinners, and an advert pager that turns by itself. Each list comes from a JSON array
 * fetched over Volley and is stored in this activity's fields. onCreate reads the language, the
 * company Id and the Paied and Approved flags, then starts the department, advert and country
 * requests. Choosing a country starts the city request. The inner adapters and click handlers read
 * the stored lists later and allow most actions only when Paied or Approved contains "Yes". A
 * payment result with request code 30 reports the payment to the server and hides the pay entry.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the drawer's item listener in onCreate, so drawer taps arrive at
 * onNavigationItemSelected.
 */
public class CompanyHome extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    RecyclerView recy;
    Spinner sCountry,sCity;
    /**
     * GetDepartments fills these three parallel lists in one loop, so index i in each list refers
     * to the same department. The grid binding and the grid click handler both depend on that
     * alignment.
     */
    ArrayList<String> DepartmentData,DepartmentId,DepartmentImage;
    /**
     * CountryData with CountryId, and CityData with CityId, are parallel arrays. Index 0 holds a
     * localised placeholder with Id -1, so a spinner position maps straight to an Id.
     */
    String[] CountryData,CityData;
    Integer[] CountryId,CityId;
    Enadabter recadapter;
    /**
     * Company Id read from the launching intent. The grid click handler treats any Id containing
     * "Not" as not signed in.
     */
    String Id;
    ProgressBar pro;
    /**
     * Images, Links and Texts are parallel advert lists from GetAdvertisment. Page i shows
     * Images[i] and Texts[i], and a tap on it opens Links[i].
     */
    ArrayList<String> Images;
    ArrayList<String> Links;
    ArrayList<String> Texts;
    /** Turns the advert pages; cancelled when the screen is destroyed. */
    Timer swipeTimer;
    /**
     * Any language value containing "en" selects each JSON item's "Name" field, and any other
     * value selects "NameAr". The default is "en".
     */
    static  String lan;
    NavigationView navigationView;
    /**
     * Both flags default to "Not" and count as set only when they contain "Yes". Paied can change
     * to "Yes" in onActivityResult, while Approved stays as it was passed in.
     */
    String Paied,Approved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_home);

        // The language is read before any request is sent, so every response handler parses the
        // matching name field.
        SharedPreferences preferences = getSharedPreferences("Shared", MODE_PRIVATE);
         lan = preferences.getString("Lan","en");

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras. Id is read from them, and the flags below come
        // from the same bundle.
        Id=bundle.getString("Id");
        //Toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Menu

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState();

        pro=(ProgressBar)findViewById(R.id.progressbar);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Paied=bundle.getString("Paied","Not");
        // A company already marked paid has no use for the pay entry, so it is hidden from the
        // drawer menu.
        if(Paied.contains("Yes"))
        {
            navigationView.getMenu().findItem(R.id.nav_Pay).setVisible(false);
        }

        // A null tint list shows the drawer icons in their own colours instead of a uniform tint.
        navigationView.setItemIconTintList(null);
        Approved=bundle.getString("Approved","Not");

        // Each call builds its own request queue, so the three responses can arrive in any order.
        // Each handler writes only its own fields, but all three change the shared progress bar.
        GetDepartments();
        GetAdvertisment();
        getCountry();
    }

    /**
     * Fetches the countries and builds arrays one longer than the response, with the placeholder
     * first. For example, a response of two countries gives CountryId [-1, a, b]. The arrays are
     * bound to the Country spinner, and getCity is attached to its selection.
     */
    void getCountry() {

        pro.setVisibility(View.VISIBLE);
        final RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, RequestModel.URL+"Default/getCountry", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    CountryId=new Integer[array.length()+1];
                    CountryData=new String[array.length()+1];

                    CountryId[0]=-1;
                    CountryData[0]=getResources().getString(R.string.Country);
                    // i runs from 1 to length and reads element i-1, shifting every country up one
                    // slot behind the placeholder.
                    for (int i = 1; i <=array.length() ; i++) {
                        JSONObject object=array.getJSONObject(i-1);
                        CountryId[i]=object.getInt("Id");
                        CountryData[i]=object.getString(lan.contains("en")?"Name":"NameAr");
                    }

                    sCountry = (Spinner)findViewById(R.id.Country);
                    ArrayAdapter adapter = new ArrayAdapter(CompanyHome.this,android.R.layout.simple_spinner_item,CountryData);
                    sCountry.setAdapter(adapter);
                   // A spinner also reports its first selection once laid out, so getCity runs
                   // once with the placeholder's -1 before the user picks anything.
                   sCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                            // Anything getCity throws is swallowed here, so a failed city lookup
                            // cannot escape the spinner callback.
                            try{
                                getCity();
                            }
                            catch (Exception r){
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }});

                    // The bar is hidden only after a full parse. On a parse failure the exception
                    // message is logged and the bar stays visible.
                    pro.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    Log.d("e",e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(CompanyHome.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        // Volley passes the 0 timeout to the HTTP connection, where zero means no timeout. A retry
        // limit of -1 allows no retry, so the request is sent once and waits until the server
        // answers or the connection fails. The other requests in this screen use the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    /**
     * Asks for the cities of the country at the current spinner position, and sends -1 while the
     * placeholder is selected. The reply is parsed into local arrays with the same
     * placeholder-first layout as the countries, and the spinner is then rebound.
     */
    void getCity() {

        pro.setVisibility(View.VISIBLE);
        final RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, RequestModel.URL+"Default/getCity?CountryId="+CountryId[sCountry.getSelectedItemPosition()],  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    Integer[] ids=new Integer[array.length()+1];
                    String[] names=new String[array.length()+1];
                    ids[0]=-1;
                    names[0]=getResources().getString(R.string.City);
                    for (int i = 1; i <=array.length() ; i++) {
                        JSONObject object=array.getJSONObject(i-1);
                        ids[i]=object.getInt("Id");
                        names[i]=object.getString(lan.contains("en")?"Name":"NameAr");
                    }
                    // Both fields are replaced only after the whole loop succeeds, so a response
                    // that fails halfway leaves the earlier matched pair for the catch block
                    // below.
                    CityId=ids;
                    CityData=names;

                    sCity = (Spinner)findViewById(R.id.City);
                    ArrayAdapter adapter = new ArrayAdapter(CompanyHome.this,android.R.layout.simple_spinner_item,CityData);
                    sCity.setAdapter(adapter);

                    pro.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    // Rebinds the last complete list, if one has loaded
                    if (CityData != null) {
                        sCity = (Spinner)findViewById(R.id.City);
                        ArrayAdapter adapter = new ArrayAdapter(CompanyHome.this,android.R.layout.simple_spinner_item,CityData);
                        sCity.setAdapter(adapter);
                    }
                    // Unlike getCountry, this handler hides the progress bar on both the success
                    // path and the failure path.
                    pro.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(CompanyHome.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    /**
     * Fetches the departments and rebuilds the three parallel lists from scratch on each response.
     * It then binds them to a two-column grid with a fade-in on the first frame. A missing key in
     * any item throws, and the empty catch then leaves the grid unset.
     */
    void GetDepartments() {

        final RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, RequestModel.URL+"Default/GetDepartments", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);

                    DepartmentData = new ArrayList<>();
                    DepartmentId = new ArrayList<>();
                    DepartmentImage=new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        DepartmentData.add(object.getString(lan.contains("en")?"Name":"NameAr"));
                        // The Id is kept as a string. It is passed on unchanged as the DeptId
                        // extra when a cell is tapped.
                        DepartmentId.add(object.getString("Id"));
                       DepartmentImage.add(object.getString("Photo"));
                    }
                    pro.setVisibility(View.GONE);

                    recy = (RecyclerView) findViewById(R.id.recy);
                    recadapter = new Enadabter(DepartmentData, DepartmentImage);

                    recy.setLayoutManager(new GridLayoutManager(CompanyHome.this,2));
                    recy.setAdapter(recadapter);
                    // The listener runs just before the first frame after the adapter is set, when
                    // the visible cells exist. It removes itself first so it does not fire again
                    // on every later frame.
                    recy.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            recy.getViewTreeObserver().removeOnPreDrawListener(this);
                            for (int i = 0; i < recy.getChildCount(); i++) {
                                View v = recy.getChildAt(i);
                                v.setAlpha(0.0f);
                                // The fade is staggered by position: child i starts after i*50 ms,
                                // so the fourth child starts at 150 ms, and each fades over 2000
                                // ms. Only cells on screen at that first frame fade; rows scrolled
                                // in later appear at once.
                                v.animate().alpha(1.0f)
                                        .setDuration(2000)
                                        .setStartDelay(i * 50)
                                        .start();
                            }
                            return true;
                        }
                    });
                    pro.setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CompanyHome.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    /**
     * Fetches the adverts into the three parallel lists and sets the pager adapter. It then starts
     * a timer that advances the pager every three seconds through a main-thread handler.
     */
    void GetAdvertisment(){

        final RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, RequestModel.URL+"Default/GetAdvirtesment", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);

                    Images=new ArrayList<>();
                    Links=new ArrayList<>();
                    Texts=new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Texts.add(object.getString("Text"));
                        Links.add(object.getString("Name"));
                        // Every ".." is removed from the server's photo path before the image host
                        // is prefixed. For example, "../img/a.png" becomes the host followed by
                        // "/img/a.png".
                        Images.add("http://images.example"+object.getString("Photo").replace("..",""));

                    }

                    final ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPageAndroid);

                    mViewPager.setAdapter(new AndroidImageAdapter(CompanyHome.this));
                    // Volley delivers this response on the main thread, so the handler is bound to
                    // it. The timer thread only posts Update here and never touches the ViewPager
                    // itself.
                    final Handler handler= new Handler();
                    final Runnable Update= new Runnable() {
                        // Holds the next page index between runs, because the same Runnable
                        // instance is posted on every tick.
                        Integer currentPage=0;
                        @Override
                        public void run() {
                            // Wraps to the first page once the index reaches the advert count.
                            // With three adverts, the pages shown are 0, 1, 2, 0, 1 and so on.
                            // With no adverts it stays at 0.
                            if(currentPage==Images.size())
                                currentPage=0;
                            mViewPager.setCurrentItem(currentPage++);
                        }
                    };

                    // The first tick comes 3000 ms after scheduling and then every 3000 ms. A new
                    // Timer replaces the field each time a response parses.
                    swipeTimer=new Timer();
                    swipeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(Update);
                        }
                    },3000,3000);
                    pro.setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CompanyHome.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        // The field is still null when the screen closes before the advert response arrives, or
        // when that response failed to parse before the timer was created.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 30 is handled. The payment outcome is read from the "myapp_shared"
        // preferences, not from the result intent, and only a response code containing "100" leads
        // to the server call.
        if (requestCode == 30) {
            super.onActivityResult(requestCode, resultCode, intent);
            SharedPreferences prefs = getSharedPreferences("myapp_shared", MODE_PRIVATE);
            String response_code = prefs.getString("pt_response_code", "");
            prefs.getString("pt_transaction_id", "");
            if (response_code.contains("100")) {

                try{
                    RequestQueue queue = Volley.newRequestQueue(this);
                    StringRequest userRequest = new StringRequest(Request.Method.GET, RequestModel.URL+"Default/PaiedCom?Id=" + Id, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                // Any successful response marks the company paid, whatever its
                                // body. Later grid taps can then open a department without
                                // reopening this screen.
                                Paied="Yes";
                                navigationView.getMenu().findItem(R.id.nav_Pay).setVisible(false);
                            } catch (Exception e) {

                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(CompanyHome.this, R.string.NoInternet, Toast.LENGTH_SHORT).show();

                        }
                    });
                    userRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    queue.add(userRequest);
                }
                catch (Exception q){

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed first, and only a second back press leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.company_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The settings action signs out: it clears Type and Id in the "Pre" preferences, opens
        // Login and finishes this screen.
        if (id == R.id.action_settings) {
            SharedPreferences prefs = getSharedPreferences("Pre", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Type", null);
            editor.putString("Id", null);
            // commit writes synchronously, so the cleared values are already stored when Login
            // starts.
            editor.commit();
            Intent i = new Intent(this,Login.class);
            Bundle b = new Bundle();
            b.putString("Id","Not");
            startActivity(i);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches drawer taps through one if-else chain. The project, gallery, chart and
     * design-adding entries require Approved to contain "Yes", and otherwise only show the
     * PleasePay toast. Returns true for every item after closing the drawer.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

       if (id == R.id.btnaddproject) {
           if (Approved.contains("Yes")) {
               Intent i = new Intent(this, AddProject.class);
               Bundle b = new Bundle();
               b.putString("Id", Id);
               i.putExtras(b);
               startActivity(i);
           } else {
               Toast.makeText(this, R.string.PleasePay, Toast.LENGTH_SHORT).show();
           }
       }
       else if (id == R.id.btnaedit) {
           Intent i = new Intent(this, EditCompany.class);
           Bundle b = new Bundle();
           b.putString("Id", Id);
           // The edit screen gets the current Paied value, which may already have been changed to
           // "Yes" by a payment result, together with Approved.
           b.putString("Paied", Paied);
           b.putString("Approved", Approved);
           i.putExtras(b);
           startActivity(i);
       }
        else if (id == R.id.nav_gallery) {
           if (Approved.contains("Yes")) {
               Intent i = new Intent(this, Projects.class);
               Bundle b = new Bundle();
               b.putString("Id", Id);
               // Projects receives the company Id twice, under both "Id" and "ComId".
               b.putString("ComId", Id);
               i.putExtras(b);
               startActivity(i);
           } else {
               Toast.makeText(this, R.string.PleasePay, Toast.LENGTH_SHORT).show();
           }

       }
       else if (id == R.id.nav_Pay) {
           Intent i = new Intent(this,PaymentMethods.class);
           Bundle b = new Bundle();
           b.putString("Id",Id);
           // Type "Company" is passed together with the Id and Approved.
           b.putString("Type","Company");
           b.putString("Approved",Approved);
           i.putExtras(b);
           startActivity(i);
       }
       else if (id == R.id.nav_terms) {
           Intent i = new Intent(this,Terms.class);
           Bundle b = new Bundle();
           b.putString("Id",Id);
           i.putExtras(b);
           startActivity(i);
       }
       else if (id == R.id.nav_use) {
           Intent i = new Intent(this,HowToUse.class);
           Bundle b = new Bundle();
           b.putString("Id",Id);
           i.putExtras(b);
           startActivity(i);
       } else {

           // Share and logout sit in a try block whose exceptions are swallowed, so a failure in
           // either still reaches the drawer close at the end.
           try {
               if (id == R.id.nav_share) {
                   Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                   sharingIntent.setType("text/plain");
                   sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Wafer");
                   String shareMessage = "\nLet me recommend you this application\n\n";
                   shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.pelsanor.pelsanor.pelsanor" + " \n\n";
                   sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                   startActivity(Intent.createChooser(sharingIntent, "choose one"));
               } else if (id == R.id.nav_logout) {
                   SharedPreferences prefs = getSharedPreferences("Pre", MODE_PRIVATE);
                   SharedPreferences.Editor editor = prefs.edit();
                   editor.putString("Type", null);
                   editor.putString("Id", null);
                   editor.commit();
                   Intent i = new Intent(this, Login.class);
                   Bundle b = new Bundle();
                   b.putString("Id", "Not");
                   startActivity(i);
                   finish();
               }
           } catch (Exception f) {

           }

           // This second chain runs after the try block, but an id matches at most one branch
           // across both chains. The gift and free chart entries open the same shop page in a
           // browser.
           if (id == R.id.nav_gift) {
               Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/"));
               startActivity(browserIntent);
           } else if (id == R.id.nav_freechart) {
               Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/"));
               startActivity(browserIntent);
           } else if (id == R.id.nav_addchart) {
               if (Approved.contains("Yes")) {
                   Intent i = new Intent(this, AddChart.class);
                   Bundle b = new Bundle();
                   b.putString("Id", Id);
                   b.putString("ComId", Id);
                   i.putExtras(b);
                   startActivity(i);
               } else {
                   Toast.makeText(this, R.string.PleasePay, Toast.LENGTH_SHORT).show();
               }
           } else if (id == R.id.nav_adddesign) {
               if (Approved.contains("Yes")) {
                   Intent i = new Intent(this, AddDesign.class);
                   Bundle b = new Bundle();
                   b.putString("Id", Id);
                   b.putString("ComId", Id);
                   i.putExtras(b);
                   startActivity(i);
               } else {
                   Toast.makeText(this, R.string.PleasePay, Toast.LENGTH_SHORT).show();
               }
           } else if (id == R.id.nav_noti) {
               Intent i = new Intent(this, Notify.class);
               Bundle b = new Bundle();
               b.putString("Id", Id);
               i.putExtras(b);
               startActivity(i);
           } else if (id == R.id.nav_email) {
               Intent i = new Intent(this, CompanyMessage.class);
               Bundle b = new Bundle();
               b.putString("Id", Id);
               i.putExtras(b);
               startActivity(i);
           } else if (id == R.id.nav_design) {
               Intent i = new Intent(this, Designs.class);
               Bundle b = new Bundle();
               b.putString("ComId", Id);
               i.putExtras(b);
               startActivity(i);
           } else if (id == R.id.nav_charts) {
               Intent i = new Intent(this, Charts.class);
               Bundle b = new Bundle();
               b.putString("ComId", Id);
               i.putExtras(b);
               startActivity(i);
           }
       }
        // Runs for every item, including those that only show a toast.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Grid adapter that keeps references to the lists it is given, not copies, and hands binding
     * to Enholder. The item count comes from this adapter's list, while Binddata reads the
     * activity's fields of the same name. GetDepartments passes those very lists, so the two
     * agree.
     */
    private class Enadabter extends RecyclerView.Adapter<Enholder> {
        ArrayList<String> DepartmentData;
        ArrayList<String> DepartmentImage;

        public Enadabter(ArrayList<String> DepartmentData, ArrayList<String> DepartmentImage) {

            this.DepartmentData = DepartmentData;
            this.DepartmentImage = DepartmentImage;

        }

        @Override
        public Enholder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = getLayoutInflater().inflate(R.layout.homedepartmentitem, parent, false);
            return new Enholder(view);
        }

        @Override
        public void onBindViewHolder(Enholder holder, int position) {
            holder.Binddata(position);
        }

        @Override
        public int getItemCount() {
            return DepartmentData.size();
        }

        /**
         * Swaps in both lists and redraws every cell.
         */
        public void updateList(ArrayList<String> DepartmentData, ArrayList<String> DepartmentImage) {
            this.DepartmentData = DepartmentData;
            this.DepartmentImage = DepartmentImage;

            notifyDataSetChanged();
        }
    }

    /**
     * One grid cell: the department name, its photo, and a spinner of its own that hides once the
     * photo loads.
     */
    private class Enholder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        ProgressBar pro;

        public Enholder(final View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.name);
            image = (ImageView) itemView.findViewById(R.id.image);
            pro= (ProgressBar) itemView.findViewById(R.id.progressbar);
        }

        /**
         * Sets the name and loads the photo, using the same ".." stripping and host prefix as the
         * adverts. It then attaches a click handler for this position.
         */
        void Binddata(final Integer position) {
            title.setText(DepartmentData.get(position));
            Picasso.get().load("http://images.example"+DepartmentImage.get(position).replace("..","")).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    pro.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {

                }
            });
            // There are three outcomes. A signed-in company that has paid opens the Company screen
            // with its Id, the selected country and city Ids, and the department Id. A signed-in
            // company that has not paid gets PleasePay. An Id containing "Not" gets PleaseSignIn.
            // For example, with both spinners left on their placeholders, Country and City are
            // sent as "-1".
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Id.contains("Not") && Paied.contains("Yes")) {
                        Intent i = new Intent(CompanyHome.this, Company.class);
                        Bundle b = new Bundle();
                        b.putString("Id", Id);
                        // -1, as the placeholder, while a list has not loaded
                        b.putString("Country",sCountry==null?"-1":CountryId[sCountry.getSelectedItemPosition()].toString());
                        // The city spinner is rebound from CityData right after CityId is
                        // replaced, so its position indexes a matching Id.
                        b.putString("City",sCity==null?"-1":CityId[sCity.getSelectedItemPosition()].toString());
                        b.putString("DeptId",DepartmentId.get(position));
                        i.putExtras(b);
                        startActivity(i);
                    } else if (!Id.contains("Not")&&!Paied.contains("Yes")) {
                        Toast.makeText(CompanyHome.this, R.string.PleasePay, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CompanyHome.this, R.string.PleaseSignIn, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Pager adapter with one page per advert; the page count is the size of Images. Each page is
     * built in code as a FrameLayout with the image underneath and the caption above it.
     */
    public class AndroidImageAdapter extends PagerAdapter {
        Context mContext;

        AndroidImageAdapter(Context context) {
            mContext = context;
        }
        @Override
        public int getCount() {
            return Images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the FrameLayouts returned from instantiateItem, so comparing identity is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            FrameLayout frameLayout=new FrameLayout(mContext);
            TextView textView=new TextView(mContext);
            // The caption sits at the bottom, centred. It is added after the image, so it is drawn
            // on top of it.
            textView.setGravity(Gravity.BOTTOM);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setText(Texts.get(position));
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Tapping the image opens that advert's link, taken from the "Name" field, in a
            // browser.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Links.get(position)));
                    startActivity(browserIntent);
                }
            });
            // The activity's shared progress bar is shown while a page image loads and hidden when
            // a load succeeds.
            pro.setVisibility(View.VISIBLE);
            Picasso.get().load(Images.get(position)).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    pro.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {

                }
            });


            // The frame goes into the pager at child index 0 and is returned as the page's key
            // object.
            frameLayout.addView(imageView);
            frameLayout.addView(textView);
            ((ViewPager) container).addView(frameLayout, 0);
            return frameLayout;
        }

        /**
         * Removes the frame that instantiateItem returned for this page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are FrameLayouts created in instantiateItem
            ((ViewPager) container).removeView((FrameLayout) object);
        }

    }
}
