/*
 * Static helpers for null-tolerant emptiness checks, for testing a string against an array of
 * strings, and for rendering byte counts as sized text. Sizes use two unit families. The _TOTAL
 * constants are fixed powers of 1000, while KB to TB are powers of UNIT_SIZE, which depends on the
 * API level seen when the class loads. Each size formatter picks the largest unit the count
 * reaches by integer division, divides as float and rounds through BigDecimal. They differ in unit
 * family, rounding rule and output shape, and the class keeps no state besides these constants.
 */
package com.talletia.storagecleanup.tempcommon;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Pair;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static final long UNIT_SIZE_TOTAL = 1000;

    public static final String TAG = "StringUtils";

    public static final long GB_TOTAL = UNIT_SIZE_TOTAL * UNIT_SIZE_TOTAL * UNIT_SIZE_TOTAL;  // GB算法：单位1024 还是 1000， 这里要统一。
    public static final long MB_TOTAL = UNIT_SIZE_TOTAL * UNIT_SIZE_TOTAL;
    public static final long KB_TOTAL = UNIT_SIZE_TOTAL;
    public static final long TB_TOTAL = UNIT_SIZE_TOTAL * UNIT_SIZE_TOTAL * UNIT_SIZE_TOTAL * UNIT_SIZE_TOTAL;

    /**
     * Fixed once at class load: 1000 on API 27 (O_MR1) and later, 1024 before that. So GB is
     * 1,000,000,000 on API 28 and 1,073,741,824 on API 26.
     */
    public static final int UNIT_SIZE = getCurrentApiVersion() >= Build.VERSION_CODES.O_MR1 ? 1000 : 1024;
    public static final long KB = UNIT_SIZE;
    public static final long MB = KB * UNIT_SIZE;
    public static final long GB = MB * UNIT_SIZE;
    public static final long TB = GB * UNIT_SIZE;

    public static boolean hasText(String str) {
        return str != null && str.length() > 0;
    }

    public static boolean hasText(StringBuilder str) {
        return str != null && str.toString().length() > 0;
    }

    public static boolean hasText(StringBuffer str) {
        return str != null && str.toString().length() > 0;
    }

    public static boolean hasChildren(Collection collection) {
        return collection != null && collection.isEmpty() == false;
    }

    public static boolean hasChildren(Object[] objectArray) {
        return objectArray != null && objectArray.length > 0;
    }

    /**
     * 去掉前空格。
     */
    public static String trimHead(String str) {
        String tmpStr = str;
        // Strips leading ordinary and non-breaking spaces one at a time and leaves tabs and other
        // whitespace in place. str must not be null, and a string made only of such spaces becomes
        // empty.
        while (tmpStr.startsWith("\u00A0") || tmpStr.startsWith(" ")) {
            tmpStr = tmpStr.substring(1, tmpStr.length());
        }
        return tmpStr;
    }

    /**
     * String.contains() 工具类的安全校验
     */
    public static boolean stringContains(String source, String[] targetArray) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        if (targetArray == null) {
            return false;
        }
        for (String target : targetArray) {
            // Null elements are skipped. An empty element matches any non-empty source, because
            // contains("") is true.
            if (target != null && source.contains(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断source在targetArray中是否存在
     */
    public static boolean stringEquals(String source, String[] targetArray) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        if (targetArray == null) {
            return false;
        }
        for (String target : targetArray) {
            // equals(null) is false, so null elements never match, and the comparison is
            // case-sensitive.
            if (source.equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断source是否以targetArray中的某个元素结尾
     */
    public static boolean stringEndsWith(String source, String[] targetArray) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        if (targetArray == null) {
            return false;
        }
        for (int i = 0; i < targetArray.length; i++) {
            // Each element must be non-null, because endsWith throws NullPointerException on a
            // null argument.
            if (source.endsWith(targetArray[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 只把source转为小写后匹配，targetArray中的元素需为小写
     */
    public static boolean stringStartsWithIgnoreCase(String source, String[] targetArray) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        if (targetArray == null) {
            return false;
        }
        String tempSource = source.toLowerCase();
        for (int i = 0; i < targetArray.length; i++) {
            if (tempSource.startsWith(targetArray[i])) {
                return true;
            }
        }
        return false;
    }

    public static int getCurrentApiVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Same unit choice and rounding as byteConverse2GMK(long), but the number and the label come
     * back separately. For example, 1,536,000 bytes with UNIT_SIZE 1000 gives (1.54, "MB").
     */
    public static Pair<Float, String> byteConverse2GMKPair(long totalSize) {
        Log.e("MyAppWidgetProvider-Byte", "byteConverse2GMK: byteConverse2GMK TB = " + TB);
        // Integer division finds the largest unit reached. Zero and negative sizes fail every test
        // and end in the bytes branch.
        if ((totalSize / TB) >= 1) { // B->KB->MB-GB->TB
            BigDecimal result = new BigDecimal((float) totalSize / TB);
            return new Pair<>(result.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(), "TB");
        } else if ((totalSize / GB) >= 1) { // B->KB->MB->GB,<1TB
            BigDecimal result = new BigDecimal((float) totalSize / GB);
            return new Pair<>(result.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(), "GB");
        } else if ((totalSize / MB) >= 1) { // B->KB->MB,<1GB
            BigDecimal result = new BigDecimal((float) totalSize / MB);
            return new Pair<>(result.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(), "MB");
        } else if ((totalSize / KB) >= 1) { // B->KB,<1M
            BigDecimal result = new BigDecimal((float) totalSize / KB);
            return new Pair<>(result.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue(), "KB");
        } else {
            return new Pair<>(totalSize * 1f, "B");
        }
    }

    /**
     * 字节单位转换，按UNIT_SIZE逐级换算为KB、MB、GB、TB
     * @param totalSize 总字节
     */
    public static String byteConverse2GMK(long totalSize) {

        // The number goes through float's string form, which drops trailing zeros and adds no
        // space. 2,500,000,000 bytes gives "2.5GB" when UNIT_SIZE is 1000 and "2.33GB" when it is
        // 1024.
        if ((totalSize / TB) >= 1) { // B->KB->MB-GB->TB
            BigDecimal result = new BigDecimal((float) totalSize / TB);
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "TB";
        } else if ((totalSize / GB) >= 1) { // B->KB->MB->GB,<1TB
            BigDecimal result = new BigDecimal((float) totalSize / GB);
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "GB";
        } else if ((totalSize / MB) >= 1) { // B->KB->MB,<1GB
            BigDecimal result = new BigDecimal((float) totalSize / MB);
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "MB";
        } else if ((totalSize / KB) >= 1) { // B->KB,<1M
            BigDecimal result = new BigDecimal((float) totalSize / KB);
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "KB";
        } else {
            // Anything under one KB, including zero and negatives, prints as whole bytes, such as
            // "512B".
            return totalSize + "B";
        }
    }

    /**
     * Same steps as byteConverse2GMK(long) but with the fixed 1000-based constants, so
     * 2,500,000,000 bytes gives "2.5GB" on every API level.
     */
    public static String byteConverse2GMK1000(long totalSize) {

        if ((totalSize / TB_TOTAL) >= 1) { // B->KB->MB-GB->TB
            BigDecimal result = new BigDecimal((float) totalSize / TB_TOTAL);
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "TB";
        } else if ((totalSize / GB_TOTAL) >= 1) { // B->KB->MB->GB,<1TB
            BigDecimal result = new BigDecimal((float) totalSize / GB_TOTAL);
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "GB";
        } else if ((totalSize / MB_TOTAL) >= 1) { // B->KB->MB,<1GB
            BigDecimal result = new BigDecimal((float) totalSize / MB_TOTAL);
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "MB";
        } else if ((totalSize / KB_TOTAL) >= 1) { // B->KB,<1M
            BigDecimal result = new BigDecimal((float) totalSize / KB_TOTAL);
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "KB";
        } else {
            return totalSize + "B";
        }
    }

    /**
     * The caller supplies apiVersion, and that value alone picks the branch. The Formatter path
     * formats with the context's locale and resources, while the other path gives the unspaced
     * form such as "2.5GB".
     */
    public static String byteConverse2GMK(int apiVersion, Context context, long totalSize) {
        if (apiVersion > Build.VERSION_CODES.O) {//8.0之后走 byteConverse2GMK 自己的方法，之前的走 Formatter.formatFileSize()
            return byteConverse2GMK(totalSize);
        }
        return Formatter.formatFileSize(context, totalSize);
    }

    /**
     * @param totalSize       总字节数据
     * @param count           单位数
     * @param labelAccetuated 几位小数
     */
    public static String byteConverse2GMK(long totalSize, long count, int labelAccetuated) {
        //不是KB,MB或者GB就是B
        BigDecimal result = new BigDecimal(totalSize / ((float) count));

        // Only the GB branch does the rounding and correction below. count must equal one of the
        // GB, MB or KB constants exactly, and any other count returns the raw bytes with " B".
        // That includes MB_TOTAL and KB_TOTAL when UNIT_SIZE is 1024. A count of zero already
        // failed above, since BigDecimal rejects the infinite float.
        if (count == GB_TOTAL || count == GB) {
            // With decimal places the value rounds up, and with none it rounds half-up. For
            // example, 5,210,000,000 bytes with count GB_TOTAL and 1 place gives "5.3 GB".
            String sizeString = result.setScale(labelAccetuated, (labelAccetuated == 0 ? BigDecimal.ROUND_HALF_UP : BigDecimal.ROUND_UP)).floatValue() + " GB";

            // The threshold is compared in raw bytes. With count GB_TOTAL and 1 place,
            // 12,510,000,000 bytes gives "12.5 GB", where rounding up would have given 12.6.
            if (totalSize >= 12000000000L) {// 已用空间超过12G直接用四舍五入法
                sizeString = result.setScale(labelAccetuated, BigDecimal.ROUND_HALF_UP).floatValue() + " GB";
            }
            int intLen = sizeString.indexOf(".");
            if (intLen == -1) {
                intLen = sizeString.length() - 2;
            }
            //简单严谨的算法，计算出总存储空间的上下限，然后判断是否需要减除
            //例如当时返回出来的字符串为9.99GB ，标识的是总存储空间为10.00GB的手机，但是实际大小为9.98GB；
            //10.00GB 为被承认的大小，需要剔除1.00G的大小。

            long intValue = Long.parseLong(sizeString.substring(0, intLen));
            // This rescales with count. For example, with count GB_TOTAL, 64,000,000,000 bytes
            // and 0 places gives intValue 64 and newTotalSize 64,000,000,000, so the result is
            // "64.0 GB".
            long newTotalSize = intValue * count;
            Log.d("updateUsePercent", "byteConverse2GMK: newSizeString = " + sizeString + ", newTotalSize = " + newTotalSize);
            // newTotalSize is rebuilt from the integer part only. The correction runs just when it
            // exceeds the real size by at least 1,073,741,824 bytes; it then subtracts that amount
            // and rounds half-up.
            if (newTotalSize - totalSize >= 1024L * 1024L * 1024L) { //容错值为1G
                return new BigDecimal((newTotalSize - 1024L * 1024L * 1024L) / ((float) count)).setScale(labelAccetuated, BigDecimal.ROUND_HALF_UP).floatValue() + " GB";
            } else {
                // In the 5,210,000,000-byte example, newTotalSize 5,000,000,000 is below the real
                // size, so "5.3 GB" is returned.
                return sizeString;
            }
        } else if (count == MB) {
            return result.setScale(labelAccetuated, BigDecimal.ROUND_HALF_UP).floatValue() + " MB";
        } else if (count == KB) {
            return result.setScale(labelAccetuated, BigDecimal.ROUND_HALF_UP).floatValue() + " KB";
        } else {
            return totalSize + " B";
        }
    }

    /**
     * 保留2位小数，返回字符串
     */
    public static String formatLevel(float level) {
        DecimalFormat df = new DecimalFormat("0.00");
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
        // The separator is forced to '.' so that comma-decimal locales give the same text. For
        // example, 3.14159f gives "3.14" and 2f gives "2.00".
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        return df.format(level);
    }

    /**
     * @param content String:源字符串 len:截取长度
     * @return 返回截取为指定长度的串
     * <p>
     * 对于长度超过指定长度的才需要截取
     */
    public static String compressStr(String content, int len) {
        // Null, empty, and strings no longer than len come back unchanged. Longer ones keep len
        // characters plus three dots, so "abcdef" with len 3 gives "abc...". len must not be
        // negative when the text is longer, or substring throws.
        if (!hasText(content) || content.length() <= len) {
            return content;
        }
        return content.substring(0, len) + "...";
    }

    /**
     * 判断是否为3到10位数字
     */
    public static boolean validNumSegment(String contact) {
        // matches() needs the whole string to be 3 to 10 digits. "123" and "0123456789" pass,
        // while "12", "12a45" and "" fail.
        Pattern p = Pattern.compile("[0-9]{3,10}");
        Matcher m = p.matcher(contact);
        return m.matches();
    }

    public static boolean isObjNotNull(Object obj){
        return obj != null;
    }
}
