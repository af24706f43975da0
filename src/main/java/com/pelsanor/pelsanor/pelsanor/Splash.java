/*
 * Shows a splash image, subscribes the device to a messaging topic, then after three seconds
 * applies the saved language and routes to the next screen from saved login data. Two delayed
 * tasks on the main thread drive it: the image animation at 700 ms and the routing at 3000 ms. A
 * stored "Type" chooses between the client and company home screens, and with no stored type the
 * language chooser opens instead.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Locale;

public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The topic subscription is requested on every launch of this screen.
        FirebaseMessaging.getInstance().subscribeToTopic("tobo");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                final View view = findViewById(R.id.ImageSplash);

                // 2880 degrees is eight full turns about the Y axis, run together with the fade to
                // full opacity over 2 seconds, so it ends at about 2.7 s, just before routing at 3
                // s.
                view.animate().rotationYBy(2880).alpha(1).setDuration(2000);


            }
        }, 700);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Stored login data: Paied and Approved fall back to "Not" when absent, while Type
                // and Id fall back to null.
                SharedPreferences pre = getSharedPreferences("Pre", MODE_PRIVATE);
                String VID = pre.getString("Type", null);
                String Id = pre.getString("Id", null);
                String Paied = pre.getString("Paied", "Not");
                String Appr = pre.getString("Approved", "Not");
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                SharedPreferences lanpre = getSharedPreferences("Shared", MODE_PRIVATE);
                String language = lanpre.getString("Lan", "en");
                SharedPreferences.Editor editor = lanpre.edit();
                // Writing the value back stores the "en" default on first launch, so later reads
                // of "Lan" find it.
                editor.putString("Lan", language);
                conf.setLocale(new Locale(language));
                editor.commit();
                // Updating the resources' configuration makes screens opened from here load
                // strings for this locale.
                res.updateConfiguration(conf, dm);
                if (VID != null) {

                    // Any type containing "Client" counts as a client; every other non-null type
                    // goes to the company screen.
                    if (VID.contains("Client")) {
                        Intent p = new Intent(Splash.this, ClientHome.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Id", Id);
                        bundle.putString("Paied", Paied);
                        p.putExtras(bundle);
                        startActivity(p);
                        // finish removes the splash from the back stack, so Back does not return
                        // here.
                        finish();

                    } else {
                        Intent p = new Intent(Splash.this, CompanyHome.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Id", Id);
                        bundle.putString("Paied", Paied);
                        // Only the company screen also receives the approval flag.
                        bundle.putString("Approved", Appr);
                        p.putExtras(bundle);
                        startActivity(p);
                        finish();
                    }
                } else {
                    Intent p = new Intent(Splash.this, ChooseLanguages.class);
                    startActivity(p);
                    finish();

                }
            }
        }, 3000);
    }
}
