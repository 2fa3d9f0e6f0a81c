/*
 * Checks the cut-off of BitmapUtil.hasSimilar on two pairs of 64-bit fingerprints that differ only
 * in their low bits.
 */
package com.talletia.sdk.cleanup.core.module.spacemanager.task.media.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talletia.sdk.cleanup.core.module.spacemanager.ImageSimilarInfo;

import org.junit.Test;

public class BitmapUtilTest {

    @Test
    public void fingerprintsDifferingInAtMostTenBitsAreSimilar() {
        ImageSimilarInfo photo = new ImageSimilarInfo(null, 0xF0F0_0000_0000_0000L);

        // The low bits 0x3FF are ten set bits, so ten bits differ and the pair counts as similar.
        assertTrue(BitmapUtil.hasSimilar(photo, new ImageSimilarInfo(null, 0xF0F0_0000_0000_03FFL)));
        // 0x7FF sets eleven bits, one past the cut-off, so the pair is not similar.
        assertFalse(BitmapUtil.hasSimilar(photo, new ImageSimilarInfo(null, 0xF0F0_0000_0000_07FFL)));
    }
}
