/*
 * Preference screen for the cleanup settings. Each checkbox is loaded from GlobalSettings and
 * written back in onPreferenceChange; switching background auto clean on or off also stamps the
 * open time or adds the elapsed open span through AutoCleanLog. Tapping the auto-clean row opens
 * AutoCleanLogsActivity. In debug mode outside the abroad configuration, a rules-version row asks
 * RulesManager for a rule upgrade and shows a non-cancelable progress dialog until the listener
 * reports back.
 */
package com.talletia.storagecleanup.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.talletia.sdk.cleanup.common.SdkConfig;
import com.talletia.sdk.cleanup.core.framework.StorageManagerRepo;
import com.talletia.sdk.cleanup.core.module.rules.IUpgradeListener;
import com.talletia.sdk.cleanup.core.module.rules.RulesManager;
import com.talletia.sdk.cleanup.utils.NetworkUtils;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.ad.AdManager;
import com.talletia.storagecleanup.policy.UpdatePolicy;
import com.talletia.storagecleanup.provider.settings.GlobalSettings;
import com.talletia.storagecleanup.utils.DebugMode;
import com.talletia.storagecleanup.utils.FeatureConfig;

public class ClearSettingFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    public static final String TAG = "ClearSettingFragment";

    /**
     * Name of the preferences file that AutoCleanLog uses for the open timestamp and the
     * accumulated open time.
     */
    public static final String CLEAR_INFO = "clear_info";

    public static final String TRASH_NOTIFY_ENABLE = "trash_notify_enable";

    /**
     * Key of the auto-clean checkbox only; its checked state is stored under
     * BACKGROUND_CLEAN_CACHE_ENABLE.
     */
    public static final String AUTO_CLEAN_ENABLE = "auto_clean_enable";
    public static final String BACKGROUND_CLEAN_CACHE_ENABLE="background_clean_cache_enable";
    public static final String AUTO_UPDATE_CLEAN_LIB = "auto_update_clean_lib";

    private static final String PERSONALIZED_AD = "personalized_advertising";

    CheckBoxPreference mTrashNotifyPref;
    CheckBoxPreference mAutoCleanPref;
    CheckBoxPreference mPersonalizedAdPref;
    Preference mRulesVersionPref;

    private ProgressDialog mProgressDialog;

    public static final int AUTO_DELETE_INTERVAL_DAYS = 7;
    /**
     * 7 days in ms, 604,800,000; the int product 7*24*3600 fits in an int before the long multiply
     * by 1000L.
     */
    public static final long CLEAR_ENTER_VALID_TIME = 7 * 24 * 3600 * 1000L;
    /**
     * 10 days in ms is 864,000,000; DB_VALID_TIME is 3 days, 259,200,000, and ONE_DAY is
     * 86,400,000.
     */
    public static final long CLEAR_VALID_TIME = 10 * 24 * 3600L * 1000L;
    public static final long DB_VALID_TIME = 3 * 24 * 3600L * 1000L;
    public static final long ONE_DAY = 24 * 3600L * 1000L;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the preference manager that super.onCreate sets up, so it must follow that call.
        addPreferencesFromResource(R.xml.clear_settings);
        mTrashNotifyPref = (CheckBoxPreference) findPreference(TRASH_NOTIFY_ENABLE);
        if (mTrashNotifyPref != null) {
            mTrashNotifyPref.setChecked(isTrashNotifyEnable());
            mTrashNotifyPref.setOnPreferenceChangeListener(this);
        }

        mAutoCleanPref = (CheckBoxPreference) findPreference(AUTO_CLEAN_ENABLE);
        if (mAutoCleanPref != null) {
            // Shown from BACKGROUND_CLEAN_CACHE_ENABLE, the same key setClearOpen writes, and
            // checked when unset.
            mAutoCleanPref.setChecked(autoClearOpen());
            mAutoCleanPref.setOnPreferenceChangeListener(this);
        }

        mPersonalizedAdPref = (CheckBoxPreference) findPreference(PERSONALIZED_AD);
        mPersonalizedAdPref.setChecked(GlobalSettings.getInstance().isPersonalAdAllowed());
        mPersonalizedAdPref.setOnPreferenceChangeListener(this);

        mRulesVersionPref = findPreference("rules_version");
        // The row is kept only in debug mode and not abroad; nulling the field makes onResume and
        // onPreferenceTreeClick skip it.
        if ((SdkConfig.get().isAbroad() || !DebugMode.isDebugMode()) && mRulesVersionPref != null) {
            getPreferenceScreen().removePreference(mRulesVersionPref);
            mRulesVersionPref = null;
        }

        if (!FeatureConfig.supportTrashWhiteList()) {
            Preference whitePref = findPreference("trash_white_list");
            if (whitePref != null) {
                getPreferenceScreen().removePreference(whitePref);
            }
        }
    }

    public boolean isTrashNotifyEnable() {
        return GlobalSettings.getInstance().readBoolean(TRASH_NOTIFY_ENABLE, true);
    }

    public static boolean autoClearOpen() {
        return GlobalSettings.getInstance().readBoolean(BACKGROUND_CLEAN_CACHE_ENABLE, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (getListView() != null) {
            setDivider(null);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the shown rules version each time the screen resumes, for example after an
        // upgrade.
        if (DebugMode.isDebugMode() && mRulesVersionPref != null) {
            RulesManager rulesManager = StorageManagerRepo.getInstance().getManager(RulesManager.class);
            mRulesVersionPref.setSummary("v" + rulesManager.getVersionName());
        }
    }

    /**
     * Every branch and the fallback return true, so the checkbox always keeps the new state once
     * the value is stored.
     */
    public boolean onPreferenceChange(Preference preference, Object o) {
        String key = preference.getKey();
        if (TRASH_NOTIFY_ENABLE.equals(key)) {
            boolean newValue = ((Boolean) o).booleanValue();
            GlobalSettings.getInstance().writeBoolean(TRASH_NOTIFY_ENABLE, newValue);
            return true;
        } else if (AUTO_CLEAN_ENABLE.equals(key)) {
            setClearOpen((boolean) o);
            return true;
        } else if (PERSONALIZED_AD.equals(key)) {
            boolean isAllow = (Boolean) o;
            GlobalSettings.getInstance().setPersonalAdAllowed(isAllow);
            AdManager.Companion.getInstance(requireContext().getApplicationContext()).onUserAllowChanged();
            return true;
        }
        return true;
    }

    /**
     * The flag is written first. Opening then stores now as the start time, and closing adds the
     * span since the last start to the accumulated total.
     */
    public static void setClearOpen(boolean open) {
        GlobalSettings.getInstance().writeBoolean(BACKGROUND_CLEAN_CACHE_ENABLE, open);
        long now = System.currentTimeMillis();
        if (open) {
            AutoCleanLog.setLastAutoCleanOpenTime(now);
        } else {
            AutoCleanLog.saveAutoCleanOpenedTime();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference == mAutoCleanPref) {
            Intent i = new Intent(getActivity(), AutoCleanLogsActivity.class);
            startActivity(i);
            return true;
        } else if (preference == mRulesVersionPref) {
            // Rate-limited by UpdatePolicy; a check made too early reports no new version and
            // sends no request.
            if (!UpdatePolicy.canCheckRulesVersion()) {
                Log.i(TAG, "check interval is not good");
                Toast.makeText(getActivity(), "No new rules version", Toast.LENGTH_LONG).show();
                return true;
            }

            if (!NetworkUtils.isNetworkConnected(getContext())) {
                Log.i(TAG, "no network");
                Toast.makeText(getActivity(), "No Network available", Toast.LENGTH_SHORT).show();
                return true;
            }
            RulesManager rulesManager = StorageManagerRepo.getInstance().getManager(RulesManager.class);
            // upgradeRule returns whether a request was started; the dialog is shown only then,
            // and the listener hides it.
            boolean request = rulesManager.upgradeRule(new IUpgradeListener() {
                @Override
                public void onResult(int code, String message, int versionCode, String versionName) {
                    Log.i(TAG, "upgrade result code=" + code + " v=" + versionCode + "vn=" + versionName);
                    // Results that arrive after the activity is gone or finishing are dropped,
                    // since there is nothing left to update.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    hideProgress();
                    // Toasts and the summary change are posted to the UI thread through
                    // runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // UPGRADE_SUCCESS and UPGRADE_NO_NEW_VERSION resolve from
                            // IUpgradeListener; any other code is reported as a failure.
                            if (code == UPGRADE_SUCCESS) {
                                Toast.makeText(getActivity(), "Upgrade success, New version is " + versionName, Toast.LENGTH_SHORT).show();
                                if (mRulesVersionPref != null) {
                                    mRulesVersionPref.setSummary("v" + versionName);
                                }
                            } else if (code == UPGRADE_NO_NEW_VERSION) {
                                //返回1说明本地已是最新，记录本次检查时间
                                GlobalSettings.getInstance().setLastCheckRulesVersionTimestamps(System.currentTimeMillis());
                                Toast.makeText(getActivity(), "No new rules version", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "Upgrade failure", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }, System.currentTimeMillis());

            if (request) {
                showProgressBar();
            }
        }

        // Other rows, including the rules row after a request is started, fall through to the
        // default handling.
        return super.onPreferenceTreeClick(preference);
    }

    private void showProgressBar() {
        Log.i(TAG, "showProgressBar");
        // Created once and reused; it is not cancelable, so it stays up until hideProgress
        // dismisses it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            mProgressDialog.setMessage("Upgrading...");
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    private void hideProgress() {
        Log.i(TAG, "hideProgress");
        // Does nothing if no dialog was ever created.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
