/*
 * Shows the user experience program screen, with a switch view reflecting the stored consent and a
 * line showing the privacy policy URL. onResume re-reads the consent flag from GlobalSettings each
 * time, so the switch matches the stored value after the user returns. Tapping the link row opens
 * LicenceActivity through the static helper below.
 */
package com.talletia.storagecleanup.setting;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talletia.mifavor.widget.ActivityZTE;
import com.talletia.storagecleanup.MainApp;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.mainui.LicenceActivity;
import com.talletia.storagecleanup.provider.settings.GlobalSettings;
import com.talletia.storagecleanup.utils.Utils;
import com.talletia.storagecleanup.views.UserExperienceViewForAbout;

public class UserExperienceActivity extends ActivityZTE implements View.OnClickListener {
    private static final String TAG = "UserExperienceActivity";

    /**
     * Null if the layout lacks this view; every use checks for null first.
     */
    private UserExperienceViewForAbout mUserExperienceView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_experience_improvement);
        initActionBar(getString(R.string.user_experience), null);

        mUserExperienceView2 = (UserExperienceViewForAbout) findViewById(R.id.user_experience_2);
        TextView privacyView = (TextView) findViewById(R.id.app_usage_url_desc);
        if (privacyView != null) {
            // Shows the URL text from Utils, set only when the view exists in the layout.
            privacyView.setText(Utils.getPrivacyPolicyUrl(this));
        }
        // Unlike the text lookup above, this call assumes the link view exists in the layout.
        findViewById(R.id.app_usage_url).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume rather than once, so a value changed elsewhere shows when the
        // screen returns.
        boolean isOn = GlobalSettings.getInstance().isAgreeUserExperience();
        if (mUserExperienceView2 != null) {
            mUserExperienceView2.setChecked(isOn);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void initActionBar(String title, Drawable icon) {

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(icon);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_usage_url:
                try {
                    Log.d(TAG, "startLicenceActivityForUrl click");
                    // Passes the application context rather than this activity, which is why the
                    // helper sets FLAG_ACTIVITY_NEW_TASK.
                    startLicenceActivityForUrl(MainApp.getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Static so any screen can open the licence page with any context. The new-task flag lets a
     * non-activity context start it, and a missing activity is caught and printed rather than
     * thrown.
     */
    public static void startLicenceActivityForUrl(Context context) {
        Log.d(TAG, "startLicenceActivityForUrl enter");
        try {
            Intent tc = new Intent();
            tc.setClass(context, LicenceActivity.class);
            tc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(tc);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}
