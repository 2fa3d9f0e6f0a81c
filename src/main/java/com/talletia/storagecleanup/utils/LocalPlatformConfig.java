/*
 * Resolves a fixed set of boolean platform flags by calling, through reflection, the static method
 * that has the same name as each enum constant. Each constant caches its answer in a volatile
 * field. initEnum fills unresolved constants on a low-priority background thread, while value()
 * resolves a single constant on demand, so callers need not wait for that thread. Any failure
 * records false.
 */
package com.talletia.storagecleanup.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads the configuration items of com.talletia.PlatformConfig by reflection.
 */
public class LocalPlatformConfig{
    private static final String TAG = "LocalPlatformConfig";

    /**
     * Each constant's name is also the name of a static method on com.talletia.PlatformConfig, so
     * renaming a constant changes which method is called.
     */
    enum Item{
        isCustomizeForMXTEL,//Mexico_Telmex
        isCustomizeForMXATT,//Mexico_ATT
        isCustomizeForMXMVS,//Mexico_Movistar
        isCustomizeForMXALTAN,// MX_Altan
        isCustomizeForMXGEN,// MX_GENERIC
        isCustomizeForCOCLA,// Columbia_Claro
        isCustomizeForNICLA,//Nicaragua_Claro
        isCustomizeForDOCLA,//Domonica_CLARO
        isCustomizeForPACLA,//Panama_claro
        isCustomizeForPECLA,// Peru_Claro
        isCustomizeForCLCLA,// Chile_Claro
        isCustomizeForGTCLA,// GUATEMALA_CLARO
        isCustomizeForPYCLA,// PARAGUAY_CLARO
        isCustomizeForARCLA,// ARGENTINA_CLARO
        isCustomizeForHNCLA,// HONDURAS_CLARO
        isCustomizeForSVCLA,// SALVADOR_CLARO
        isCustomizeForBRCLA,// BRAZIL_CLARO
        isCustomizeForECCLA,// ECUADOR_CLARO
        isCustomizeForUYCLA,// URUGUAY_CLARO
        isCustomizeForCRCLA,// COSTA RICA_CLARO
        isCustomizeForPEENT;// Peru_Entel
        /**
         * The first call may run reflection on the caller's thread; later calls read the cached
         * value.
         */
        public boolean value() {
            ensureValue();
            return mValue;
        }

        public boolean isCustomizeForStyleItem() {
            // Every current constant starts with this prefix, so the filter in
            // getConfiguredItemName passes all of them.
            return name().startsWith("isCustomizeFor");
        }

        /**
         * Null means unresolved. The field is volatile so that a value stored by the init thread
         * is seen by callers of value().
         */
        private volatile Boolean mValue;

        static void init() {
            long curr = System.currentTimeMillis();
            String FEATURE_HOST = "com.talletia.PlatformConfig";
            try {
                Class<?> clz = Class.forName(FEATURE_HOST);
                Item[] items = Item.values();
                for (Item item : items) {
                    String itemName = item.name();
                    // Skips constants that value() already resolved on another thread before this
                    // loop reached them.
                    if (null == item.mValue) {
                        try {
                            Method method = clz.getDeclaredMethod(itemName);
                            // The class passed as receiver is ignored for a static method. A
                            // non-Boolean result throws ClassCastException, and the constant falls
                            // back to false.
                            Boolean object = (Boolean) method.invoke(clz);
                            if (null != object && object) {
                                Log.i(TAG, "found:" + itemName + ":" + object);
                                item.mValue = true;
                            } else {
                                item.mValue = false;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to init:" + itemName);
                            item.mValue = false;
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                // When the class is absent, nothing is stored here, and each constant is later set
                // to false by ensureValue.
                Log.e(TAG, "ClassNotFoundException: PlatformConfig");
            }
            long duration = System.currentTimeMillis() - curr;
        }

        private void ensureValue() {
            if (null != mValue) {
                return;
            }
            String name = name();
            try {
                Class<?> clz = Class.forName("com.talletia.PlatformConfig");
                // Unlike init, which uses getDeclaredMethod, this lookup finds only public
                // methods, including inherited ones.
                Method method = clz.getMethod(name);
                Object object = method.invoke(clz);
                // Only true results are logged; a null result is stored as false.
                if(null != object){
                    mValue = (Boolean) object;
                    if(mValue){
                        Log.i(TAG, "ensureValue " + name + ":" + object);
                    }
                }else
                    mValue = false;
            } catch (Exception e) {
                Log.e(TAG, "Failed to ensureValue:" + name, e);
                mValue = false;
            }
        }
    }

    public static void initEnum() {
        // Returns immediately, so the background resolution may still be running when value() is
        // first called.
        LowestThread thread = new LowestThread(Item::init);
        thread.start();
    }

    /**
     * Walks the constants in declaration order, so when several flags are true the earliest
     * declared name wins. Returns null when none is true.
     */
    public static String getConfiguredItemName() {
        Item[] items = Item.values();

        for (Item item : items) {
            if (item.isCustomizeForStyleItem() && item.value()) {
                return item.name();
            }
        }
        return null;
    }
}
