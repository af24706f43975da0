/*
 * Lets the user pick English or Arabic, stores the choice under "Lan" in the "Shared" preferences
 * that Charts and AddRate read, applies that locale to the app's resources and then opens Login.
 * Both buttons run the same steps with a different language code.
 */
package com.pelsanor.pelsanor.pelsanor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

public class ChooseLanguages extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_languages);

        Button btnenglish = (Button) findViewById(R.id.btnenglish);
        btnenglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                android.content.res.Configuration conf = res.getConfiguration();

                SharedPreferences prefs = getSharedPreferences("Shared", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // "en" is also the default those screens use when no choice has been stored.
                editor.putString("Lan","en");

                conf.setLocale(new Locale("en"));

                // commit writes synchronously, so the new value is stored before Login starts and
                // reads it.
                editor.commit();
                // updateConfiguration changes these resources in place, so screens created
                // afterwards, such as Login, load their strings in the chosen locale.
                res.updateConfiguration(conf, dm);

                Intent intent = new Intent(ChooseLanguages.this, Login.class);
                startActivity(intent);
                // finish removes this screen, so going back from Login does not return to the
                // language choice.
                finish();
            }
        });

        Button btnarabic = (Button) findViewById(R.id.btnarabic);
        btnarabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                android.content.res.Configuration conf = res.getConfiguration();

                SharedPreferences prefs = getSharedPreferences("Shared", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Same steps as the English button, with "ar" stored and applied.
                editor.putString("Lan","ar");

                conf.setLocale(new Locale("ar"));

                editor.commit();
                res.updateConfiguration(conf, dm);

                Intent intent = new Intent(ChooseLanguages.this, Login.class);
                startActivity(intent);
                finish();


            }
        });
    }
}
