package com.zendalia.ssp.base.core.sdk.CommonAd;

import com.zendalia.ssp.base.utils.Utils;

public class CommonAdUtil {

    /** The stored common ad of that id, or null. */
    public static CommonAd query(String adId) {
        return CommonAdDBManager.getInstance(Utils.getContext()).query(adId);
    }
}
