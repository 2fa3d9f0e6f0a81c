/*
 * Reports the total and free space of the data partition from StatFs. The total is rounded up to a
 * value of the form power-of-two times power-of-1000, and both sizes are formatted as decimal-unit
 * strings.
 */
package com.talletia.storagecleanup.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

public class MemoryUtils {
    public static class MemoryInfo
    {
        public long totalSize;
        public String totalSizeString;

        public long availableSize;
        public String availableSizeString;
    }

    /**
     * The context argument is unused. Only the total is rounded, so availableSize is the exact
     * byte count.
     */
    public static MemoryInfo getMemoryInfo(Context context)
    {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSizeLong();

        MemoryInfo memoryInfo = new MemoryInfo();
        memoryInfo.totalSize = statFs.getBlockCountLong() * blockSize;
        memoryInfo.totalSize = roundStorageSize(memoryInfo.totalSize);
        memoryInfo.totalSizeString = formatDiskSpace(memoryInfo.totalSize);

        memoryInfo.availableSize = statFs.getAvailableBlocksLong() * blockSize;
        memoryInfo.availableSizeString = formatDiskSpace(memoryInfo.availableSize);
        return memoryInfo;
    }

    public static String formatDiskSpace(long diskSpace)
    {
        String sizeString;
        // Uses powers of 1000, so 1,500,000 gives "1.50MB". Zero or negative sizes give "0B".
        // Locale.ENGLISH keeps the decimal separator a period.
        if (diskSpace >= 1000000000) // GB
        {
            sizeString = String.format(Locale.ENGLISH,"%.2fGB", (diskSpace) * 1.0f / 1000000000);
        }
        else if (diskSpace >= 1000000) // MB
        {
            sizeString = String.format(Locale.ENGLISH,"%.2fMB", (diskSpace) * 1.0f / 1000000);
        }
        else if (diskSpace >= 1000) // KB
        {
            sizeString = String.format(Locale.ENGLISH,"%.2fKB", (diskSpace) * 1.0f / 1000);
        }
        else if (diskSpace > 0) // B
        {
            sizeString = String.format(Locale.ENGLISH,"%.2fB", (diskSpace) * 1.0f);
        }
        else
        {
            sizeString = "0B";
        }
        return sizeString;

    }

    /**
     * Returns the smallest val × div that is at least size, where val is a power of two up to 512
     * and div is a power of 1000. For example, 600 climbs to 512, resets and gives 1000, and
     * 58,000,000,000 gives 64,000,000,000. A size of 1 or less returns 1.
     */
    public static long roundStorageSize(long size)
    {
        long val = 1;
        long div = 1;
        while (val * div < size)
        {
            val = val << 1;
            if (val > 512)
            {
                val = 1;
                div *= 1000;
            }
        }
        return val * div;
    }
}
