package com.pelsanor.pelsanor.pelsanor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

/**
 * The client's home: CompanyHome's departments grid, adverts pager and country and city filters,
 * with the client's own drawer (Search, Offers, messages, notifications, pay, terms, how to use,
 * share, logout).
 */
public class ClientHome extends CompanyHome {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The visitor button passes no account; "Not" is the Id the department click checks for.
        if (getIntent().getStringExtra("Id") == null) {
            getIntent().putExtra("Id", "Not");
        }
        super.onCreate(savedInstanceState);
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.client_home_drawer);
        navigationView.getMenu().findItem(R.id.nav_Pay).setVisible(!Paied.contains("Yes"));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent i;
        if (id == R.id.nav_search) {
            i = new Intent(this, Search.class);
        } else if (id == R.id.nav_offers) {
            i = new Intent(this, Offers.class);
        } else if (id == R.id.nav_email) {
            i = new Intent(this, ClientMessage.class);
        } else if (id == R.id.nav_Pay) {
            i = new Intent(this, PaymentMethods.class);
            i.putExtra("Type", "Client");
        } else {
            // Notifications, terms, how to use, share and logout work as on CompanyHome.
            return super.onNavigationItemSelected(item);
        }
        i.putExtra("Id", Id);
        startActivity(i);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
