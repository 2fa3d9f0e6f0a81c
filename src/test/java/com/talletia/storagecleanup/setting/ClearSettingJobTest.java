/*
 * Runs the cleanup settings screen from the main menu. Its three switches are turned off and
 * checked again after a simulated restart, both on the screen and through ClearSettingUtils. The
 * auto-clean row opens its log screen, closed while the switch is off and listing one recorded
 * clean once it is on again. The white-list screen removes an entry stored beforehand.
 * GlobalSettings' cache, the auto-clean log and the white list are all reset first, so every count
 * comes from this run.
 */
package com.talletia.storagecleanup.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.sdk.cleanup.core.module.clean.TrashEntity;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.engineadapter.ClearSettingUtils;
import com.talletia.storagecleanup.mainui.StorageCleanMainActivity;
import com.talletia.storagecleanup.provider.clear.ClearDBHelper;
import com.talletia.storagecleanup.provider.settings.GlobalSettings;
import com.talletia.storagecleanup.tempcommon.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ClearSettingJobTest {

    @Test
    public void switchesOutliveARestartAutoCleanOpensItsLogsAndTheWhiteListRestores() {
        // a fresh start: nothing cached, no logs, an empty white list
        ((Map<?, ?>) ReflectionHelpers.getField(GlobalSettings.getInstance(), "mCache")).clear();
        // The log is emptied so the single row expected later is the record made next.
        AutoCleanLog.clearLog();
        for (ClearDBHelper.WhiteTrash trash : ClearDBHelper.getTrashWhiteList()) {
            ClearDBHelper.deleteTrashFromWhiteList(trash.type, trash.pkg, trash.description);
        }
        // One auto clean of 2,048,000 bytes; the log row must show it formatted by
        // byteConverse2GMK.
        AutoCleanLog.record(2_048_000L);
        // what a tap on a junk row's "add to white list" stores
        assertTrue(ClearDBHelper.addTrashEntityToWhiteList(
                new TrashEntity(1, "/sdcard/Download/debug.log", true, 500, "", "", "Log")));
        ActivityController<StorageCleanMainActivity> main = Robolectric.buildActivity(StorageCleanMainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_clear_settings);

        ClearSettingFragment screen = open(shadowOf(main.get()).getNextStartedActivity());
        // Each switch starts checked and one click turns it off. The auto_clean_enable click also
        // starts the log screen picked up next.
        for (String key : new String[]{"trash_notify_enable", "auto_clean_enable", "personalized_advertising"}) {
            CheckBoxPreference pref = screen.findPreference(key);
            assertTrue(pref.isChecked());
            pref.performClick();
        }
        // The auto-clean row opens its logs; switched off, they show as closed.
        ActivityController<AutoCleanLogsActivity> logs = Robolectric.buildActivity(AutoCleanLogsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // While auto clean is off, the log screen shows its closed layout.
        assertEquals(View.VISIBLE, logs.get().findViewById(R.id.closed_log_layout).getVisibility());

        // A restart: the settings come back from the store, and the cleanup code reads the same values.
        ((Map<?, ?>) ReflectionHelpers.getField(GlobalSettings.getInstance(), "mCache")).clear();
        screen = open(new Intent(RuntimeEnvironment.getApplication(), ClearSettingActivity.class));
        for (String key : new String[]{"trash_notify_enable", "auto_clean_enable", "personalized_advertising"}) {
            assertFalse(((CheckBoxPreference) screen.findPreference(key)).isChecked());
        }
        // The cleanup code's own getters see the same stored off values as the preference screen.
        assertFalse(ClearSettingUtils.autoClearOpen());
        assertFalse(ClearSettingUtils.isTrashNotifyEnable(ClearSettingUtils.TRASH_NOTIFY_ENABLE));

        // Turning auto clean back on opens the log screen again, now with the recorded clean.
        screen.findPreference("auto_clean_enable").performClick();
        logs = Robolectric.buildActivity(AutoCleanLogsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        RecyclerView list = logs.get().findViewById(R.id.rvLogsList);
        // Under Robolectric the RecyclerView creates no child rows until it is measured and laid
        // out, so getChildAt(0) depends on these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(StringUtils.byteConverse2GMK(2_048_000L),
                ((TextView) list.getChildAt(0).findViewById(R.id.clear_size)).getText().toString());

        // The white-list row opens its list screen; its intent is taken from the application's
        // started-activity queue.
        screen.findPreference("trash_white_list").performClick();
        Intent whiteList = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ListView rows = Robolectric.buildActivity(TrashWhiteListActivity.class, whiteList).setup().get()
                .findViewById(android.R.id.list);
        // The row is taken straight from the adapter, so no layout pass is needed to read it.
        View row = rows.getAdapter().getView(0, null, rows);
        // An entry described "Log" is shown under the category_log title.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.category_log),
                ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        // The row's button removes the entry both from the adapter and from the stored white list.
        row.findViewById(R.id.button).performClick();
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(ClearDBHelper.getTrashWhiteList().isEmpty());
    }

    /**
     * Builds the settings activity from the intent and idles the main looper so the fragment is
     * attached and its preferences bound. It then returns the fragment found in the
     * setting_fragment_content container.
     */
    private static ClearSettingFragment open(Intent intent) {
        ClearSettingActivity activity = Robolectric.buildActivity(ClearSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ClearSettingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.setting_fragment_content);
    }
}
