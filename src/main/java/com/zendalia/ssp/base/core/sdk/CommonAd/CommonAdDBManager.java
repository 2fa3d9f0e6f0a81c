/*
 * Stores ads as JSON text in an SQLite table keyed by ad id, and rebuilds ad objects from that
 * JSON. One shared instance holds the open helper and a database handle that is counted by its
 * users: add, delete and query each open the handle through openDatabase and release it through
 * closeDatabase. The handle is fetched when the count goes from 0 to 1 and closed when it drops
 * back to 0. query reads the stored JSON, turns it into an Ad with parserAd and wraps it in a
 * RePortAd. parserAd requires some fields, treats other groups as optional, and picks content and
 * tracker lists by numeric type codes.
 */
package com.zendalia.ssp.base.core.sdk.CommonAd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommonAdDBManager {

    /**
     * Created on the first getInstance call. Only that first caller's context is used to build the
     * helper.
     */
    private static CommonAdDBManager mInstance;

    /**
     * Number of callers holding mDatabase open. A result of 1 after incrementing means the handle
     * must be fetched, and 0 after decrementing means it can be closed.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private SQLiteDatabase mDatabase;
    private SQLiteOpenHelper mDatabaseHelper;

    private CommonAdDBManager(Context context) {
        mDatabaseHelper = new CommonAdDBHelper(context);
    }

    /**
     * Synchronized on the class, so two threads cannot both see null and build two instances.
     */
    public static synchronized CommonAdDBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CommonAdDBManager(context);
        }
        return mInstance;
    }

    public synchronized void add(RePortAd ad) throws Exception {
        SQLiteDatabase database = openDatabase();
        // SQLite's REPLACE deletes any row that conflicts on a unique or primary key before it
        // inserts. Saving the same id again therefore overwrites the stored JSON instead of
        // failing on that key.
        database.execSQL("REPLACE INTO common_ad_info( common_ad_id , common_ad_data ) VALUES (?,?)",
                new Object[]{
                        ad.getAdID(),
                        ad.getDataSource()
                });
        closeDatabase();
    }

    public synchronized void delete(RePortAd ad) throws Exception {
        SQLiteDatabase database = openDatabase();
        database.execSQL("DELETE FROM common_ad_info WHERE common_ad_id = ?",
                new Object[]{
                        ad.getAdID()
                });
        closeDatabase();
    }

    /**
     * Returns null when no row matches or when reading or parsing throws. The finally block still
     * closes the cursor and lowers the open count in both cases.
     */
    public synchronized CommonAd query(String adId) {
        Cursor cursor = null;
        RePortAd reportAd = null;
        try {
            SQLiteDatabase database = openDatabase();
            cursor = database.rawQuery("SELECT * FROM common_ad_info WHERE common_ad_id = ?", new String[]{
                    adId
            });
            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                String jsonStr = cursor.getString(cursor.getColumnIndex("common_ad_data"));
                Ad ad = parserAd(new JSONObject(jsonStr));
                reportAd = new RePortAd( ad );
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(cursor);
            closeDatabase();
        }
        return reportAd;
    }

    private synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    private synchronized void closeDatabase() {
        // Checking for null avoids calling close when no handle was ever obtained.
        if (mOpenCounter.decrementAndGet() == 0 && mDatabase != null) {
            mDatabase.close();
        }
    }

    /**
     * getString and getInt throw when a key is missing. A missing adslot_id, ad_type,
     * interaction_type, w, h, creative_type or clkurl therefore aborts the whole parse, and query
     * returns null. Each optional group has its own try, so a missing key there skips only the
     * rest of that group.
     */
    private static Ad parserAd(JSONObject root) throws JSONException {
        Ad ad = new Ad();

        // Keeps the exact stored JSON text on the object.
        ad.mSourceData = root.toString();
        ad.adSlotId = root.getString("adslot_id");
        ad.setAdType(root.getInt("ad_type"));
        ad.setInteractionType(root.getInt("interaction_type"));
        ad.w = root.getInt("w");
        ad.h = root.getInt("h");
        ad.trackerGroup = new SparseArray<>();
        try{
            // Fields are assigned one by one. If lg is present but lgsrc is missing, lg is still
            // set before the exception.
            ad.lg = root.getInt("lg");
            ad.lgsrc = root.getString("lgsrc");
        } catch(JSONException e){
            LogUtils.w("lg or lgsrc is null");
        }
        try{
            ad.setRqto( root.getInt("rqto"));
            ad.setRdto( root.getInt("rdto"));
            ad.setCtop( root.getInt("ctop"));
        }catch (JSONException e){
            LogUtils.w("rqto or rdto or ctop is null");
        }
        try{
            String dplk = root.getString("dplk");
            if(!TextUtils.isEmpty(dplk) && dplk.contains("://")){
                ad.dplk = dplk;
            }else{
                LogUtils.w("dplk is error");
            }
        }catch (Exception e){
            LogUtils.w("dplk is null");
        }
        try{
            // getJSONObject throws when "apk" is absent, so ad.apk stays unset. When it is
            // present, each sub-field is copied only if its key exists.
            JSONObject apk = root.getJSONObject("apk");
            if(apk != null){
                Ad.Apk apk1 = new Ad.Apk();
                if(apk.has("url")){
                    apk1.url = apk.getString("url");
                }
                if(apk.has("make")){
                    apk1.make = apk.getString("make");
                }
                if(apk.has("md5")){
                    apk1.md5 = apk.getString("md5");
                }
                if(apk.has("version_name")){
                    apk1.version_name = apk.getString("version_name");
                }
                if(apk.has("version_code")){
                    apk1.version_code = apk.getInt("version_code");
                }
                if(apk.has("is64")){
                    apk1.is64 = apk.getInt("is64");
                }
                if(apk.has("size")){
                    apk1.size = apk.getLong("size");
                }
                ad.apk = apk1;
            }
        }catch (Exception e){
            LogUtils.e("dplk is null");
        }

        ad.creative_type = root.getInt("creative_type");
        // creative type: 2 image, 3 mix, 5 native
        switch (ad.creative_type) {
            // Any other creative_type value leaves imgurl, mix and nativ unset.
            case 2:
                ad.imgurl = root.getString("imgurl");
                break;
            case 3:
                JSONObject mix = root.getJSONObject("mix");
                Ad.Mix ad_mix = new Ad.Mix();
                ad.mix = ad_mix;
                ad_mix.title = mix.getString("title");
                ad_mix.sub_title = mix.getString("sub_title");
                ad_mix.imgurl = mix.getString("imgurl");
                ad_mix.acimgurl = mix.getString("acimgurl");
                ad_mix.bg_color = mix.getString("bg_color");
                ad_mix.text_color = mix.getString("text_color");
                break;
            case 5:
                JSONObject nativ = root.getJSONObject("nativ");
                Ad.Native ad_nativ = new Ad.Native();
                ad.nativ = ad_nativ;
                ad_nativ.type = nativ.getInt("type");
                ad_nativ.title = nativ.getString("title");
                ad_nativ.sub_title = nativ.getString("sub_title");
                ad_nativ.imgurl = add2List(nativ,"imgurl");
                ad_nativ.source = nativ.getString("source");
                break;
            default:
        }
        // An explicit JSON null gives a Java null, but a missing "clkurl" key makes get throw and
        // fails the parse.
        ad.clkurl = JSONObject.NULL.equals(root.get("clkurl")) ? null : root.getString("clkurl");
        if (root.has("landing_url")) {
            ad.landingurl = root.getString("landing_url");
        }
        if (root.has("dl_type")) {
            ad.dl_type = root.getInt("dl_type");
        }
        if (root.has("app_name")) {
            ad.app_name = root.getString("app_name");
        }
        if (root.has("dl_url")) {
            ad.dl_url = root.getString("dl_url");
        }
        if (root.has("soft_src")) {
            ad.soft_src = root.getString("soft_src");
        }

        // Key 0 is always filled with the impression list, whatever the interaction type.
        ad.trackerGroup.put( 0, add2List(root,"imptrackers") );

        // Types 1 and 3 add clicks (key 1) and exposure (key 7). Type 2 also requires bundle and
        // adds keys 2 to 5. Type 4 does the same as type 2 and adds the dplkwkup list under key 6.
        // Any other type keeps only key 0.
        switch (ad.interaction_type) {
            case 1:
            case 3:
                ad.trackerGroup.put(1, add2List(root, "clktrackers"));
                ad.trackerGroup.put(7, add2List(root, "exposuretrackers"));
                break;
            case 2:
                ad.trackerGroup.put(1, add2List(root, "clktrackers"));
                ad.bundle = root.getString("bundle");
                ad.trackerGroup.put(2, add2List(root, "dwnlst"));
                ad.trackerGroup.put(3, add2List(root, "dwnltrackers"));
                ad.trackerGroup.put(4, add2List(root, "intltrackers"));
                ad.trackerGroup.put(5, add2List(root, "actvtrackers"));
                ad.trackerGroup.put(7, add2List(root, "exposuretrackers"));
                break;
            case 4:
                ad.trackerGroup.put(1, add2List(root, "clktrackers"));
                ad.bundle = root.getString("bundle");
                ad.trackerGroup.put(2, add2List(root, "dwnlst"));
                ad.trackerGroup.put(3, add2List(root, "dwnltrackers"));
                ad.trackerGroup.put(4, add2List(root, "intltrackers"));
                ad.trackerGroup.put(5, add2List(root, "actvtrackers"));
                ad.trackerGroup.put(6, add2List(root, "dplkwkup"));
                ad.trackerGroup.put(7, add2List(root, "exposuretrackers"));
                break;
            default:
        }

        return ad;
    }

    /**
     * Copies a JSON array into a String array of the same length. A missing key or a non-array
     * value returns null rather than an empty array, so callers reading trackerGroup must handle
     * null lists.
     */
    private static String[] add2List(JSONObject root,String key) {
        try {
            JSONArray jDwnlst = root.getJSONArray(key);
            int length = jDwnlst.length();
            String[] dwnlstList = new String[length];
            for( int i = 0; i < length; i ++ ){
                dwnlstList[i] = (String)jDwnlst.opt(i);
            }
            return dwnlstList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
