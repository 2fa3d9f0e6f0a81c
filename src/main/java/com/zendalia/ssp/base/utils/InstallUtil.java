package com.zendalia.ssp.base.utils;

public class InstallUtil {

    /** A piece of the cuid key (see CuidUtils): a placeholder. */
    public static final String KEY_UTIL_IV_CUID_KEY_ARRAY3 = "xxx";
}
