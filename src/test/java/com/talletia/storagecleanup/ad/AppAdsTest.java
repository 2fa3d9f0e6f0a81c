package com.talletia.storagecleanup.ad;

import static com.talletia.storagecleanup.Runner.settle;
import static com.talletia.storagecleanup.Runner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talletia.sdk.cleanup.TestHost;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.mainui.StorageCleanMainActivity;
import com.talletia.storagecleanup.provider.settings.GlobalSettings;
import com.talletia.storagecleanup.setting.ClearSettingActivity;
import com.talletia.storagecleanup.trash.TrashCleanupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServer;

/**
 * The app's ads from the start, against the stand-in ad server: consent, the main screen's native ad,
 * the insert ad after a junk clean, and none once personalised ads are off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AppAdsTest {

    @Test
    public void consentThenNativeAdAndInsertAdAfterACleanAndNoneWithPersonalisedAdsOff() throws Exception {
        // The ad SDK counts impressions on the thread named "main", as on a device.
        Thread.currentThread().setName("main");
        // Set before the SDK starts and before any screen is built.
        System.setProperty("ump.consent", "obtained");
        AdServer server = AdServer.start();
        // A 3000-byte file under an app's cache gives the junk scan something to list, so the
        // group wait further down can end and the clean has work to do.
        TestHost.file("Android/data/com.whatsapp/cache/media.bin", 3000);
        TestHost.startSdk();

        ActivityController<StorageCleanMainActivity> main = Robolectric.buildActivity(StorageCleanMainActivity.class).setup();
        // Ends once the server has seen exactly one ad request from the first main screen; waitFor
        // fails the test after 600 settle rounds.
        waitFor(() -> server.count("ad") == 1);
        // Eleven purposes, each stored as '1', under the IAB TCF key in the default preferences.
        assertEquals("11111111111", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("IABTCF_PurposeConsents", ""));
        // The first request taught the SDK the slot's strategy (TopOn): the next main screen shows its ad.
        main.recreate();
        ViewGroup container = main.get().findViewById(R.id.ad_container);
        // The recreated screen's native ad counts as shown only once the server records one DSP
        // impression.
        waitFor(() -> server.count("dspimp") == 1);
        TextView title = container.findViewById(R.id.native_ad_title);
        assertEquals("TopOn ad", title.getText().toString());
        assertTrue(((ViewGroup) container.findViewById(R.id.native_ad_content_image_area)).getChildAt(0).isShown());
        // The click on the title has to reach the server as exactly one DSP click.
        title.performClick();
        waitFor(() -> server.count("dspclick") == 1);

        // Robolectric records the started intent without opening the activity, so the test pauses
        // main and builds the junk screen from that intent itself.
        main.get().findViewById(R.id.trash).performClick();
        main.pause().stop();
        ActivityController<?> junk = Robolectric.buildActivity(TrashCleanupActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        ExpandableListView list = junk.get().findViewById(R.id.recycler_view_common_expand);
        // Groups appear only once the scan has finished.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        junk.get().findViewById(R.id.cleanup).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the clean has to lead to exactly one insert-ad impression.
        waitFor(() -> server.count("imp") == 1);
        Dialog insert = ShadowDialog.getLatestDialog();
        // The latest dialog is no longer the confirmation, so the insert ad opened a dialog of its
        // own.
        assertTrue(insert != confirm && insert.isShowing());
        // The user closes it (back).
        insert.cancel();
        // Mirrors a return to main: the junk screen is destroyed, and main is restarted and
        // resumed.
        junk.pause().stop().destroy();
        main.restart().start().resume();

        ActivityController<ClearSettingActivity> settings = Robolectric.buildActivity(ClearSettingActivity.class).setup();
        // Taps the personalised-ads row; the 30 settle rounds give the change time to be stored
        // before it is read back.
        row(settings.get().getWindow().getDecorView(), settings.get().getString(R.string.personalized_advertising_push)).performClick();
        settle(30);
        assertFalse(GlobalSettings.getInstance().isPersonalAdAllowed());
        settings.pause().stop().destroy();
        // A snapshot of both request kinds, so any request from the recreated screen shows up as a
        // difference.
        int asked = server.count("ad") + server.count("dspreq");
        main.recreate();
        settle(30);
        assertEquals(asked, server.count("ad") + server.count("dspreq"));
        // No ad view was added to the container either.
        assertEquals(0, ((ViewGroup) main.get().findViewById(R.id.ad_container)).getChildCount());
        server.stop();
    }

    /** The list row that shows the text. */
    private static View row(View view, String text) {
        // Searches depth-first in child order. On the first matching TextView it climbs to the
        // ancestor whose parent is the RecyclerView, which is the row item view. Unlike
        // Runner.find, it does not skip hidden views.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no text view in this subtree shows the text.
        return null;
    }
}
