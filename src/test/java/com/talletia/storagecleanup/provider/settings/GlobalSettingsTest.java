/*
 * Checks that GlobalSettings values read back correctly after its in-memory cache is emptied, so
 * the getters have to reload them from the backing store.
 */
package com.talletia.storagecleanup.provider.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingsTest {

    @Test
    public void writtenSettingReadsBackFromTheProviderAfterTheCacheIsCleared() throws Exception {
        GlobalSettings settings = GlobalSettings.getInstance();
        // The first write inserts the row, the second one updates it.
        settings.setLastCheckUpdateResult(1000L, 7);
        settings.setLastCheckUpdateResult(2000L, 9);
        settings.setAgreeUserExperience(false);

        // mCache is private, so reflection is used to reach and clear it, as a fresh process would
        // start with it empty.
        Field cache = GlobalSettings.class.getDeclaredField("mCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(settings)).clear();

        // The second write's time and result win, which shows the update replaced the first row.
        assertEquals(2000L, settings.getLastCheckUpdateTime());
        assertEquals(9, settings.getLastCheckUpdateResult());
        assertEquals(false, settings.isAgreeUserExperience());
        // A key never written reads as its default.
        assertTrue(settings.isPersonalAdAllowed());
    }
}
