/*
 * Checks ClearDBHelper's white list: entries added from TrashEntity values, lookups against the
 * integer set from getWhiteSet, removal by type, package and description, and filtering of a
 * TrashHolder. Both tests first delete every stored entry, so the counts and orders they assert
 * come only from the entities each test adds.
 */
package com.talletia.storagecleanup.provider.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talletia.sdk.cleanup.core.module.clean.TrashEntity;
import com.talletia.sdk.cleanup.core.module.clean.TrashHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TrashWhiteListTest {

    @Test
    public void entriesMatchOnTypePackageAndDescriptionAndRestoreTakesOnlyItsOwn() {
        // Each entry is deleted by the same type, package and description triple that lookups
        // match on, which leaves the list empty before anything is added.
        for (ClearDBHelper.WhiteTrash trash : ClearDBHelper.getTrashWhiteList()) {
            ClearDBHelper.deleteTrashFromWhiteList(trash.type, trash.pkg, trash.description);
        }
        ClearDBHelper.addTrashEntityToWhiteList(new TrashEntity(0, "/a", true, 1, "A", "com.example.a", "Cache"));
        ClearDBHelper.addTrashEntityToWhiteList(new TrashEntity(0, "/b", true, 1, "B", "com.example.b", "Cache"));
        // This entry has a null package; the lookup further down passes an empty package for it
        // and still matches.
        ClearDBHelper.addTrashEntityToWhiteList(new TrashEntity(1, "/c", true, 1, "", null, "Log"));
        // an entity without a description is refused
        assertFalse(ClearDBHelper.addTrashEntityToWhiteList(new TrashEntity(1, "/d", true, 1, "", null, "")));

        // getWhiteSet gives integers, not entries, and isInWhiteList is asked with type, package
        // and description against that set.
        Set<Integer> white = ClearDBHelper.getWhiteSet();
        assertTrue(ClearDBHelper.WhiteTrash.isInWhiteList(white, 0, "com.example.a", "Cache"));
        // Same type and description but another package: no match, so the package is part of the
        // key.
        assertFalse(ClearDBHelper.WhiteTrash.isInWhiteList(white, 0, "com.example.c", "Cache"));
        // Same package and description under type 4 instead of 0: no match, so the type is part of
        // the key too.
        assertFalse(ClearDBHelper.WhiteTrash.isInWhiteList(white, 4, "com.example.a", "Cache"));
        // an empty package is the same as none
        assertTrue(ClearDBHelper.WhiteTrash.isInWhiteList(white, 1, "", "Log"));
        // the fixed device-management packages are always kept
        assertTrue(ClearDBHelper.WhiteTrash.isInWhiteList(Collections.emptySet(), 0, "com.justsy.mdm", "Cache"));

        // After removing the first entry, the remaining list is asserted in the order the entries
        // were added: package b, then the Log entry.
        ClearDBHelper.deleteTrashFromWhiteList(0, "com.example.a", "Cache");
        List<ClearDBHelper.WhiteTrash> left = ClearDBHelper.getTrashWhiteList();
        assertEquals(2, left.size());
        assertEquals("com.example.b", left.get(0).pkg);
        assertEquals("Log", left.get(1).description);
    }

    @Test
    public void whiteListedSystemItemWithAPackageLeavesTheScan() {
        for (ClearDBHelper.WhiteTrash trash : ClearDBHelper.getTrashWhiteList()) {
            ClearDBHelper.deleteTrashFromWhiteList(trash.type, trash.pkg, trash.description);
        }
        // A type 1 entry that also carries a package, stored in the white list before the holder
        // is filtered.
        TrashEntity log = new TrashEntity(1, "/e/debug.log", true, 1, "", "com.example.e", "Log");
        ClearDBHelper.addTrashEntityToWhiteList(log);
        // The holder keys its system items by the string given to addRubbish, and that key set is
        // what gets compared below.
        TrashHolder holder = new TrashHolder();
        holder.addRubbish("Log", log);
        holder.addRubbish("Temp", new TrashEntity(1, "/e/upload.tmp", true, 1, "", "com.example.e", "Temp"));

        // Filtering drops the Log item, matched on type 1, its package and "Log", even though it
        // has a package. Only the Temp key is left.
        assertEquals(Collections.singleton("Temp"),
                ClearDBHelper.filterTrashHolderByWhite(holder).getSystemRubbishes().keySet());
    }
}
