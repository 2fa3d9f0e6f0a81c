package com.zendalia.ssp.base.utils;

public class UIUtils {

    /** Pieces of the cuid key (see CuidUtils): placeholders. */
    public static String getmKeyUtilPrivateCuidKeyArray2() {
        return "xxx";
    }

    public static String getmKeyUtilPrivateCuidKeyArray4() {
        return "xxx";
    }

    public static String getmKeyUtilPrivateCuidKeyArray6() {
        return "xx";
    }
}
