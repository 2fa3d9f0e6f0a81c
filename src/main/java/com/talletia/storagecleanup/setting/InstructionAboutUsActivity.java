/*
 * Shows the app's about screen: the installed version name, a new-version badge, and entries for
 * update checking, the privacy policy and the user experience plan. onCreate wires the views and
 * click handlers and fills in the version text. onResume reads the last stored update-check result
 * into hasNewVersion and the badge, and the updates entry later uses that flag to choose between
 * opening the store and showing a toast. Six taps on the app icon flip debug mode and redraw the
 * version text, which gains a ".1" suffix while debug mode is on.
 */
package com.talletia.storagecleanup.setting;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.mifavor.widget.ActivityZTE;
import com.talletia.sdk.cleanup.common.CleanupSdkContext;
import com.talletia.sdk.cleanup.utils.NetworkUtils;
import com.talletia.storagecleanup.MainApp;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.mainui.LicenceActivity;
import com.talletia.storagecleanup.provider.settings.GlobalSettings;
import com.talletia.storagecleanup.utils.DebugMode;
import com.talletia.storagecleanup.utils.UpdateUtil;

public class InstructionAboutUsActivity extends ActivityZTE
        implements View.OnClickListener {

    private static final String TAG = "InstructionAboutUsActivity";
    /**
     * Number of icon taps needed to flip debug mode; the counter goes back to zero each time it
     * reaches this value.
     */
    private static final int CLICK_COUNT_MAX = 6;
    /**
     * Set only by updateHasNewVersion from the stored check result and read by checkHasNewVersion;
     * it stays false until the first onResume.
     */
    private boolean hasNewVersion = false;
    private ImageView hasVewVersionIcon;
    /**
     * Counts icon taps since the last toggle; it belongs to this activity instance, so it restarts
     * when the screen is recreated.
     */
    private long mClickCount = 0;

    private TextView versionNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instruction_about_us);
        initActionBar(getString(R.string.feedback), null);

        versionNumber = (TextView) findViewById(R.id.version_name);
        hasVewVersionIcon = (ImageView) findViewById(R.id.has_new_version);
        updateVersionName();
        findViewById(R.id.updates).setOnClickListener(this);
        findViewById(R.id.privacy_policy_view).setOnClickListener(this);
        findViewById(R.id.user_experience_plan).setOnClickListener(this);

        ImageView appIcon = (ImageView) findViewById(R.id.app_icon);
        if (appIcon != null) {
            // Tapping the app icon repeatedly toggles debug mode
            appIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickCount++;
                    // Taps one through five only count; the sixth reaches CLICK_COUNT_MAX, resets
                    // the count and toggles, so the next toggle needs six more taps.
                    if (mClickCount < CLICK_COUNT_MAX) {
                        return;
                    }
                    mClickCount = 0;
                    if (DebugMode.isDebugMode()) {
                        DebugMode.setDebugMode(false);
                    } else {
                        DebugMode.setDebugMode(true);
                    }
                    // Redraws the version text so the ".1" suffix appears or disappears right
                    // away.
                    updateVersionName();
                }
            });
        }
    }

    /**
     * Builds the label from the current_version string plus the package's versionName, so a
     * versionName of "2.0" shows as that prefix followed by "2.0", or "2.0.1" in debug mode. If
     * the lookup fails or the name is empty, the text view keeps what it showed before.
     */
    private void updateVersionName() {
        if (versionNumber != null) {
            PackageManager manager = MainApp.getContext().getPackageManager();
            String versionName = "";
            try {
                PackageInfo info =
                        manager.getPackageInfo(MainApp.getContext().getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (!(TextUtils.isEmpty(versionName))) {
                versionName = getString(R.string.current_version) + versionName;

                if (DebugMode.isDebugMode()) {
                    versionName += ".1";
                }
                versionNumber.setText(versionName);
            }
        }
        // Runs whether or not the version view exists, so every call, at creation and on each
        // debug toggle, also triggers the SDK info output.
        CleanupSdkContext.showSdkInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on every resume rather than once in onCreate, so a check result stored while
        // this screen was in the background is picked up on return.
        updateHasNewVersion();
    }

    private void updateHasNewVersion() {
        int versionCode = GlobalSettings.getInstance().getLastCheckUpdateResult();
        Log.d(TAG, "getLastCheckUpdateResult:version:" + versionCode);
        // Only a stored result greater than 6 counts as a newer version; the flag and the badge
        // visibility always change together, so they agree.
        if (versionCode > 6) {
            hasNewVersion = true;
            hasVewVersionIcon.setVisibility(View.VISIBLE);
        } else {
            hasNewVersion = false;
            hasVewVersionIcon.setVisibility(View.GONE);
        }
    }

    /**
     * True only for a non-null string with at least one character, the opposite of
     * TextUtils.isEmpty.
     */
    public static boolean hasText(String str) {
        return (str != null && str.length() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow enabled in initActionBar acts as back; all other items go to the
        // superclass.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Expects getActionBar() to return an action bar; it sets the title, the given icon (null
     * here) and turns on the up arrow.
     */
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
            case R.id.updates:
                checkHasNewVersion();
                break;
            case R.id.user_experience_plan:
                Intent intent = new Intent(InstructionAboutUsActivity.this,
                        UserExperienceActivity.class);
                startActivity(intent);
                break;
            case R.id.privacy_policy_view:
                // Any exception from starting the licence screen is caught and printed, so a
                // failed launch leaves this screen open.
                try {
                    LicenceActivity.startLicenceActivityForUrl(MainApp.getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The network check comes first, so with no connection the user sees the no-network toast even
     * when a newer version is known. The decision then uses the flag from the last onResume, not a
     * fresh check.
     */
    private void checkHasNewVersion() {
        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (hasNewVersion) {
            UpdateUtil.INSTANCE.jumpToGooglePlayStore(this);
        } else {
            Toast.makeText(this, R.string.newest_version, Toast.LENGTH_SHORT).show();
        }
    }

}
