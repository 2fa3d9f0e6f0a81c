/*
 * Runs the about screen end to end under Robolectric. It covers the update check made at start,
 * the version line, a manual check with no newer version known, the privacy policy link, the user
 * experience switch gating analytics events, and the store link once a newer version is recorded.
 * The GlobalSettings singleton is shared with the app and its cache is cleared first. Each opening
 * step reads the next started intent from Robolectric's queue, so the clicks have to happen in
 * this order.
 */
package com.talletia.storagecleanup.setting;

import static com.talletia.storagecleanup.Runner.settle;
import static com.talletia.storagecleanup.Runner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.firebase.EventDebugManager;
import com.talletia.storagecleanup.firebase.UserEvent;
import com.talletia.storagecleanup.mainui.LicenceActivity;
import com.talletia.storagecleanup.mainui.StorageCleanMainActivity;
import com.talletia.storagecleanup.provider.settings.GlobalSettings;
import com.talletia.storagecleanup.utils.UpdateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @Test
    public void showsTheVersionChecksForUpdatesOpensThePolicyAndSwitchesAnalytics() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ((Map<?, ?>) ReflectionHelpers.getField(GlobalSettings.getInstance(), "mCache")).clear();
        // Both permissions are granted so the app's network and connectivity calls are allowed to
        // run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // The start's update check: no store here, so Play's app-update fails and nothing is recorded.
        for (int i = 0; i < 100 && UpdateUtil.getDuringCheckingUpdate(); i++) {
            Thread.sleep(50);
        }
        // -1 is what the getter returns here when no check result has been stored.
        assertEquals(-1L, GlobalSettings.getInstance().getLastCheckUpdateTime());

        ActivityController<StorageCleanMainActivity> main = Robolectric.buildActivity(StorageCleanMainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.menu_about_tem);
        // The about screen is built from the started intent itself, so it receives whatever extras
        // the menu action put on it.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        InstructionAboutUsActivity about = Robolectric.buildActivity(InstructionAboutUsActivity.class, open).setup().get();
        // The expected text is the current_version resource followed by the fixed version name.
        assertEquals(context.getString(R.string.current_version) + "1.0.1.2410121632",
                ((TextView) about.findViewById(R.id.version_name)).getText().toString());

        about.findViewById(R.id.updates).performClick();
        // With no newer version recorded, tapping updates only shows the newest_version toast.
        assertEquals(context.getString(R.string.newest_version), ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.privacy_policy_view).performClick();
        assertEquals(LicenceActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // User experience off: collection stops and a clean's event is not sent; on again: it is.
        List<String> sent = new CopyOnWriteArrayList<>();
        // The listener records the name of each logged event. The list is read by polling while
        // events arrive, hence a thread-safe list.
        AppMeasurementSdk.getInstance(context).registerOnMeasurementEventListener(
                (origin, name, params, time) -> sent.add(name));
        about.findViewById(R.id.user_experience_plan).performClick();
        UserExperienceActivity plan = Robolectric.buildActivity(UserExperienceActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        // The same option is clicked twice further down: this first click turns the plan off and
        // the second turns it back on.
        plan.findViewById(R.id.user_experience_2).performClick();
        assertFalse(GlobalSettings.getInstance().isAgreeUserExperience());
        EventDebugManager.sendEvent(new UserEvent.CleanupOfBigFiles(5L));
        // An absent event can't be waited for, so the test just lets pending work settle for a
        // while and then checks that nothing arrived.
        settle(2);
        assertFalse(sent.contains("cleanup_big_files"));
        plan.findViewById(R.id.user_experience_2).performClick();
        assertTrue(GlobalSettings.getInstance().isAgreeUserExperience());
        EventDebugManager.sendEvent(new UserEvent.CleanupOfBigFiles(5L));
        // With the plan on, the same event has to reach the listener; waitFor polls until it does.
        waitFor(() -> sent.contains("cleanup_big_files"));

        // A newer version known: with no store installed, its page opens on the web.
        GlobalSettings.getInstance().setLastCheckUpdateResult(System.currentTimeMillis(), 9);
        // A new activity is built without an intent so that it reads the updated setting when it
        // is created.
        about = Robolectric.buildActivity(InstructionAboutUsActivity.class).setup().get();
        assertTrue(about.findViewById(R.id.has_new_version).isShown());
        about.findViewById(R.id.updates).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.talletia.storagecleanup", store.getDataString());
        // No package on the intent means it isn't bound to a store app and opens the details page
        // on the web.
        assertNull(store.getPackage());
        // With no active network, the same tap shows the no_network toast instead of starting
        // anything.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        about.findViewById(R.id.updates).performClick();
        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
