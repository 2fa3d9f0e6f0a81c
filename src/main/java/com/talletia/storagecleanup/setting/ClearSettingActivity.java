/*
 * Hosts the clear settings screen. It sets the dialog-adapted theme and a blank layout, titles the
 * action bar with an up arrow, and then places a ClearSettingFragment, created through the
 * fragment manager's FragmentFactory, into the content container. If creating or committing the
 * fragment throws, the stack trace is printed and the activity finishes rather than showing an
 * empty screen.
 */
package com.talletia.storagecleanup.setting;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.utils.ThemeUtils;

public class ClearSettingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.adaptDialogStyle(this);
        setContentView(R.layout.setting_blank_content);
        String title = getString(R.string.clear_setting);
        initActionBar(title, null);
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            FragmentFactory factory = fragmentManager.getFragmentFactory();
            // The factory builds the fragment from its class name using the application class
            // loader.
            Fragment fragment = factory.instantiate(getApplicationContext().getClassLoader(),
                    ClearSettingFragment.class.getCanonicalName());

            transaction.replace(R.id.setting_fragment_content, fragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    public void initActionBar(String title, Drawable icon) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setIcon(icon);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow enabled in initActionBar acts like back and is consumed here; other items
        // go to the default handling.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
