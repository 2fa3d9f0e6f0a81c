package com.zendalia.ssp.base.core.common;

public class ConstantPool {

    /** The ad types, by the number the ad server sends as ad_type. */
    public enum AdType {
        BANNER(1, "banner"),
        INSERT(2, "insert"),
        SPLASH(3, "splash"),
        NATIVE(4, "native"),
        SEARCH(5, "search"),
        LOCKAD(6, "lock screen"),
        REWARDVIDEO(7, "reward video");

        private final int mType;
        private final String mName;

        AdType(int type, String name) {
            mType = type;
            mName = name;
        }

        public int getType() {
            return mType;
        }

        public String getName() {
            return mName;
        }

        /** Null for a number that is no ad type. */
        public static AdType getAdTypeByType(int type) {
            for (AdType adType : values()) {
                if (adType.mType == type) {
                    return adType;
                }
            }
            return null;
        }
    }
}
