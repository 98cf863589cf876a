/*
 * Main screen with a toolbar, a side drawer and a content frame. Drawer items either start another
 * screen or put the About fragment in the frame, and that fragment is also shown on first
 * creation. On start the screen launches the GCM registration service unless a preference flag is
 * already true.
 */
package com.valrevex.cardreader;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valrevex.cardreader.GCM.RegistrationIntentService;

public class NavigationDrawerActivity extends BaseActivity {

    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer button to the drawer; calling syncState after
        // adding the toggle as a listener makes the icon match the drawer's current open or closed
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.nav_open, R.string.nav_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Closes the drawer before acting on any item, including ids the switch does not
                // handle; returning true marks the item as selected.
                mDrawerLayout.closeDrawers();
                switch (item.getItemId()) {
                    case R.id.nav_scan_card:
                        // The camera2 API exists only from Lollipop (API 21), so older devices get
                        // the Camera1 screen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startActivity(new Intent(NavigationDrawerActivity.this, Camera2Activity.class));
                        } else {
                            startActivity(new Intent(NavigationDrawerActivity.this, Camera1Activity.class));
                        }
                        break;
                    case R.id.nav_speak_card:
                        startActivity(new Intent(NavigationDrawerActivity.this, VoiceActivity.class));
                        break;
                    case R.id.nav_speak_tutorial:
                        startActivity(new Intent(NavigationDrawerActivity.this, SpeakTutorialActivity.class));
                        break;
                    case R.id.nav_usage_history:
                        startActivity(new Intent(NavigationDrawerActivity.this, UsageHistoryActivity.class));
                        break;
                    case R.id.nav_customize_bar:
                        startActivity(new Intent(NavigationDrawerActivity.this, DragAndDropActivity.class));
                        break;
                    case R.id.nav_about:
                        showAbout();
                        break;
                }
                return true;
            }
        });
        // Only on a fresh start: after recreation the fragment manager restores the fragment that
        // was in the frame, and replacing it again would discard that state.
        if (savedInstanceState == null) {
            showAbout();
        }
        // The flag defaults to false, so the service starts on every creation until something
        // stores true under this key.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("saveGCMRegistrationId", false)) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
    }

    private void showAbout() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new AboutUS()).commit();
    }
}
