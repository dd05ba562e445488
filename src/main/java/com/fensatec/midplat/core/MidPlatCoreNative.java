/*
 * Keeps one device identifier in several places and gives the app version and hardware details on
 * request, with each lookup reached through a static method. setCachedDeviceId writes the same id
 * to shared preferences, to a one-row SQLite table, and to a hidden ".fnid" file in each directory
 * from getWritablePaths. getCachedDeviceId reads all of those back and returns the value found
 * most often. Because of this, the stores can disagree after a partial write and still give one
 * answer. The Adjust id and the hardware JSON are worked out once and then kept in static fields.
 */
package com.fensatec.midplat.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.core.content.pm.PackageInfoCompat;

import com.fensatec.midplat.core.logger.ILogger;
import com.fensatec.midplat.core.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

public class MidPlatCoreNative {
    private static ILogger logger = Logger.getLogger(MidPlatCoreNative.class);
    /**
     * The "unknown" default is returned only when the package lookup throws. A successful lookup
     * returns versionName as stored, which may itself be null.
     */
    public static String getApplicationVersionName() {
        String versionName = "unknown";
        Context context = MidPlat.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn(e);
        }
        return versionName;
    }
    /**
     * Defaults to 1 when the lookup fails. PackageInfoCompat gives the full long version code on
     * every API level.
     */
    public static long getApplicationVersionCode(){
        long versionCode = 1;

        Context context = MidPlat.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn(e);
        }
        return versionCode;
    }
    public static String readApplicationMetaData(String paramName){
        // Returns "" only when the lookup fails. A missing key, or no meta-data at all, gives null.
        String value = "";
        Context context = MidPlat.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo application = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
            value = application.metaData == null ? null : application.metaData.getString(paramName);
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn(e);
        }
        return value;
    }

    /**
     * Compares the full physical display size with the size the app window reports. Any positive
     * gap in either dimension counts as a navigation bar. For example, a real height of 2340
     * against a reported 2214 gives a gap of 126, so the method returns true. Below API 17 the
     * real sizes stay 0, so both gaps are negative and the result is false.
     */
    public static boolean hasNavigationBar(){
        Activity activity = MidPlat.getUnityActivity();
        Display display = activity.getWindowManager().getDefaultDisplay();
        int realHeight =0, height =0;
        int realWidth =0, width =0;
        DisplayMetrics metrics  = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
            realHeight = metrics.heightPixels;
            realWidth = metrics.widthPixels;
        }
        metrics  = new DisplayMetrics();
        display.getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        int delta = 0;
        // Each comparison yields 0 or 1, and OR-ing them means delta > 0 whenever either dimension
        // differs.
        delta = delta | ((realWidth - width) > 0 ? 1 :0);
        delta = delta | ((realHeight - height) > 0 ? 1:0);
        return delta > 0;
    }

    public static long getUptime(){
        // Milliseconds since boot, including time spent in deep sleep, so it is not affected by
        // wall-clock changes.
        return SystemClock.elapsedRealtime();
    }

    /**
     * A null value means not yet resolved. An empty string means resolved to nothing and is never
     * looked up again.
     */
    private static String adjustId = null;
    public static String getAdjustId(){
        if (Objects.equals(adjustId, null)) {
            try {
                // The class is loaded by name, so this code runs whether or not that library is
                // bundled.
                Class<?> adjustClz = Class.forName("com.adjust.sdk.Adjust");
                Method getAdIdMethod = adjustClz.getMethod("getAdid");
                // getAdid is static, so the receiver passed to invoke is ignored.
                String _adjustId = (String) getAdIdMethod.invoke(adjustClz);
                if (_adjustId == null) {
                    _adjustId = "";
                }
                adjustId = _adjustId;
            } catch (ClassNotFoundException ignore) {
                logger.debug("Adjust sdk not found");
                // A missing library caches "", so later calls skip reflection. Any other failure
                // leaves the field null, so the next call tries again.
                adjustId = "";
            } catch (Throwable throwable){
               logger.debug(throwable);
            }
        }
        logger.debug("got adjust id: " +adjustId);
        return adjustId != null ? adjustId:"";
    }

    /**
     * Package-private and only read here; another piece of code in the package assigns it
     * directly. The getter maps null to "".
     */
    static String advertisingIdInfo;
    public static String getAdvertisingIdInfo(){
        logger.debug("got advertisingIdInfo: " + advertisingIdInfo);
        return advertisingIdInfo != null ? advertisingIdInfo: "";
    }

    static String hardwareInfo;
    /**
     * Builds a JSON object from the Android ID and the Build fields once, then returns the cached
     * string. If the Android ID cannot be read, the JSON still gets built with an empty androidId.
     * If building the JSON fails, "" is cached and no retry happens.
     */
    public static String getHardwareInfo(){
        if(Objects.equals(hardwareInfo, null)) {
            try {
                String androidId = "";
                try {
                    androidId = Settings.Secure.getString(MidPlat.getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }catch (Throwable throwable){
                    logger.warn(throwable);
                }

                JSONObject info = new JSONObject();
                info.put("androidId", androidId);
                info.put("SERIAL", Build.SERIAL);
                info.put("BOARD", Build.BOARD);
                info.put("BRAND", Build.BRAND);
                info.put("DEVICE", Build.DEVICE);
                info.put("DISPLAY", Build.DISPLAY);
                info.put("HARDWARE", Build.HARDWARE);
                info.put("MANUFACTURER", Build.MANUFACTURER);
                info.put("MODEL", Build.MODEL);
                info.put("PRODUCT", Build.PRODUCT);

                hardwareInfo = info.toString();
                logger.debug("hardwareInfo: " + hardwareInfo);
            } catch (Throwable throwable) {
                logger.warn(throwable);
                hardwareInfo = "";
            }
        }
        return hardwareInfo != null ? hardwareInfo: "";
    }



    /**
     * Collects every non-empty id from preferences, the database and each writable path, then
     * returns the one that appears most often. With no ids at all the map is empty, the loop picks
     * nothing, and the method returns null.
     */
    public static String getCachedDeviceId(){
        final List<String> gotDeviceIdList = new ArrayList<>();
        /* SharedPreferences */
        final Context ctx = MidPlat.getApplicationContext();
        SharedPreferences prefs = ctx
                .getSharedPreferences("MidPlat",
                        Context.MODE_PRIVATE);
        String deviceId = prefs.getString("cachedDeviceId", null);
        logger.debug("SharedPreferences deviceId " + deviceId);
        if(deviceId != null && !deviceId.isEmpty()) {
            gotDeviceIdList.add(deviceId);
        }
        /* DataBase */
        deviceId = getDeviceIdFromDb(ctx);
        logger.debug("db deviceId " + deviceId);
        if(deviceId != null && !deviceId.isEmpty()) {
            gotDeviceIdList.add(deviceId);
        }
        /* FNID files */
        Set<String> paths = getWritablePaths(ctx);
        for(String path: paths){
            logger.debug("path: " + path);
            deviceId = readDeviceIdFromPath(path);
            if(deviceId != null && !deviceId.isEmpty()) {
                gotDeviceIdList.add(deviceId);
            }
        }


        // Used only for the debug log line.
        String deviceIdStrArray = Arrays.deepToString(gotDeviceIdList.toArray(new String[gotDeviceIdList.size()]));
        logger.debug("gotDeviceIdList: " + deviceIdStrArray);
        Map<String, Integer> countMap = new HashMap<String, Integer>();
        for(String key: gotDeviceIdList){
            if(countMap.containsKey(key)){
                Integer cnt = countMap.get(key);
                if(cnt != null){
                    countMap.put(key, cnt + 1);
                }else {
                    countMap.put(key, 1);
                }
            }else{
                countMap.put(key, 1);
            }
        }

        /* only one id was got */
        if(countMap.keySet().size() == 1){
            Iterator<Map.Entry<String, Integer>> iter = countMap.entrySet().iterator();
            Map.Entry<String, Integer> firstEntry = iter.next();
            return firstEntry.getKey();
        }

        /* multi ids got, choose the max count */
        String maxKey = null;
        int maxCount = 0;
        Set<Map.Entry<String,Integer> > entrySet = countMap.entrySet();
        // Only a strictly larger count replaces the current pick, so a tie goes to whichever key
        // the HashMap iterates first. For example, A, A, B, A, B gives A=3 and B=2, so A is
        // returned.
        for(Map.Entry<String, Integer> entry: entrySet){
            Integer count = entry.getValue();
            if(count > maxCount){
                maxKey = entry.getKey();
                maxCount = count;
            }
        }
        return maxKey;
    }

    /**
     * Writes the id to all three stores so a later getCachedDeviceId vote agrees. deviceId must be
     * non-null: the file loop calls deviceId.equals, which throws only after preferences and the
     * database have already been written.
     */
    public static void setCachedDeviceId(String deviceId){
        final Context ctx = MidPlat.getApplicationContext();
        SharedPreferences prefs = ctx
                .getSharedPreferences("MidPlat",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cachedDeviceId", deviceId);
        editor.apply();
        editor.commit();
        logger.debug("write to SharedPreferences done.");

        // Replaces the single database row, as writeDeviceIdToDb shows.
        writeDeviceIdToDb(ctx, deviceId);

        Set<String> paths = getWritablePaths(ctx);
        for(String path: paths){
            logger.debug("path: " + path);
            String tmpDeviceId = readDeviceIdFromPath(path);
            // Files that already hold this id are left untouched, so they are not rewritten in
            // place.
            if(!deviceId.equals(tmpDeviceId)) {
                writeDeviceIdToPath(deviceId, path);
            }
        }

    }


    /**
     * A HashSet removes directories that resolve to the same absolute path. Each returned
     * directory is checked again for existence and writability when used.
     */
    private static  Set<String> getWritablePaths(Context context){
        Set<String> paths = new HashSet<>();

        // internal:/data/data/<packagename>/files
        paths.add(context.getFilesDir().getAbsolutePath());

        // internal:/data/data/<packagename>/cache
        paths.add(context.getCacheDir().getAbsolutePath());


        // API 19 external
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] dirs2 = context.getExternalCacheDirs();
            if (dirs2 != null && dirs2.length > 0) {
                for (File dir: dirs2) {
                    paths.add(dir.getAbsolutePath());
                }
            }
        }

        // API 21
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            paths.add(context.getNoBackupFilesDir().getAbsolutePath());
        }

        return paths;
    }
    // return null if not find device id
    private static String readDeviceIdFromPath(String path){
        File fpath = new File(path);
        if(!fpath.exists() || !fpath.isDirectory() || !fpath.canWrite()){
            return null;
        }
        final File pidFile = new File(path + File.separator + ".fnid");
        if(!pidFile.exists() || !pidFile.isFile() || !pidFile.canRead()){
            return null;
        }

        String deviceId = null;
        FileInputStream inputStream = null;
        try {
            byte[] buffer = new byte[256];
            inputStream = new FileInputStream(pidFile);
            // A single read of up to 256 bytes. Any longer file content is cut off, and a short
            // read returns only what arrived.
            int readed = inputStream.read(buffer);
            if(readed > 0){
                deviceId = new String(buffer, 0, readed, Charset.forName("UTF-8"));
               logger.warn("got device id: " + deviceId + " path: " + pidFile.getAbsolutePath());
            }
        } catch(Throwable ignore) {
            logger.debug(ignore);
        }finally{
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable ignore) {
                }
            }
        }

        return deviceId;
    }
    private static void writeDeviceIdToPath(String deviceId, String path){
        File fpath = new File(path);
        if(!fpath.exists() || !fpath.isDirectory() || !fpath.canWrite()){
            return;
        }
        final File pidFile = new File(path + File.separator + ".fnid");
        // The file is left read-only after every write, so it is made owner-writable and deleted
        // before a new one is created.
        if(pidFile.exists()){
            if(!pidFile.canWrite()){
                pidFile.setWritable(true, true);
            }
            pidFile.delete();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(pidFile);
            outputStream.write(deviceId.getBytes(Charset.forName("UTF-8")));
            outputStream.flush();
          logger.debug("write device id: "+ deviceId + " path: " + pidFile.getAbsolutePath());
        } catch(Throwable ignore) {
            logger.debug(ignore);
        }finally{
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable ignore) {
                }
            }
        }
        // Runs even when the write threw, so a partly written file also ends up read-only.
        pidFile.setReadOnly();
    }

    /**
     * Holds the id in a table named device_id_storage inside a database whose name starts with a
     * dot.
     */
    private static class DeviceIdSQLHelper extends SQLiteOpenHelper{
        private static final String DBName = ".MidPlat";
        private static final int DBVersion = 1;
        public DeviceIdSQLHelper(final Context ctx){
            super(ctx, DBName, null, DBVersion,
                    new DatabaseErrorHandler() {
                        @Override
                        public void onCorruption(SQLiteDatabase dbObj) {
                            try {
                                dbObj.close();
                            } catch (Throwable ignore) {
                                logger.debug(ignore);
                            }
                            // Deleting the database file means the next open recreates it through
                            // onCreate with an empty table.
                            ctx.deleteDatabase(DBName);
                        }
                    });
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table device_id_storage (device_id varchar(128))");
        }

        /**
         * The version is still 1, so this never runs.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    private static DeviceIdSQLHelper dbHelper = null;
    /**
     * Creates the helper once under a class lock and reuses it after that. The Context from the
     * first call is the one kept.
     */
    private static DeviceIdSQLHelper getDBHelper(Context ctx) {
        if (dbHelper == null) {
            synchronized (MidPlatCoreNative.class) {
                if (dbHelper == null) {
                    dbHelper = new DeviceIdSQLHelper(ctx);
                }
            }
        }
        return dbHelper;
    }
    /**
     * Reads only the first row. writeDeviceIdToDb keeps at most one row by deleting before
     * inserting. Any failure is logged and gives null.
     */
    private static String getDeviceIdFromDb(Context ctx){
        String deviceId = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        DeviceIdSQLHelper dbHelper = getDBHelper(ctx);
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery("select device_id from device_id_storage", new String[]{});
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
            }
        }catch (Throwable t){
            logger.error(t);
        }finally {
            if(cursor != null) {
                cursor.close();
            }
            if(db != null) {
                // The database is closed after each call, and the next getWritableDatabase call
                // reopens it.
                db.close();
            }
        }
        return deviceId;
    }
    private static void writeDeviceIdToDb(Context ctx, String deviceId){
        SQLiteDatabase db = null;
        DeviceIdSQLHelper dbHelper = getDBHelper(ctx);
        try {
            db = dbHelper.getWritableDatabase();
            // Clearing the table first keeps a single row, which is what getDeviceIdFromDb
            // expects. The two statements run separately, outside any transaction.
            db.execSQL("delete from device_id_storage");
            // The id is passed as a bound argument, not spliced into the SQL text.
            db.execSQL("insert into device_id_storage(device_id) values(?)", new String[]{deviceId});
        }catch (Throwable t){
            logger.error(t);
        }finally {
            if(db != null) {
                db.close();
            }
        }
    }

}
