/*
 * Shows ListBuddiesFragment as the whole content of the home screen and offers a settings menu
 * entry. It keeps ListBuddies' flag for whether the home screen is in front up to date, setting it
 * in onResume and clearing it in onPause.
 */
package com.zalsavex.android.wallpapers.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.zalsavex.android.wallpapers.ListBuddies;
import com.zalsavex.android.wallpapers.ui.fragments.ListBuddiesFragment;
import com.zalsavex.library.lib.R;

/**
 * The home screen: the two scrolling columns of ListBuddiesFragment, and the way to the settings.
 */
public class StartActivity extends FragmentActivity {
    private static final String TAG = StartActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start. After recreation the fragment manager restores the fragment
        // already added, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ListBuddiesFragment.newInstance(true))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item's intent opens the settings when it is selected.
        menu.add(R.string.action_settings).setIntent(new Intent(this, SettingsActivity.class));
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((ListBuddies) getApplication()).setMainActivityActive(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((ListBuddies) getApplication()).setMainActivityActive(false);
    }
}
