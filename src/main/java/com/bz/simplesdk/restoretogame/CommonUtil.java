/*
 * Works out whether the app's own package file holds bundled user-data archives, and gives the
 * paths, manifest meta-data values, version code and activity launch the restore flow needs. The
 * archive list is scanned once and cached in userArchives: each has* method loads it on first use
 * and then checks whether any entry name starts with one of four folder prefixes. Each folder
 * prefix is built by joining getDirSelfMain's result, the file separator and a segment decoded
 * from encodedData. The static accessors read the instance fields and data table, and return null
 * when their check value fails.
 */
package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 常见方法合集
 */

public class CommonUtil {
    /**
     * Used only through contextOf; startActivity casts it to Activity, so launching needs an
     * Activity context.
     */
    private final Context context;
    /**
     * Null means the package has not been scanned yet, as opposed to an empty list, which means it
     * was scanned and nothing matched.
     */
    private LinkedList<String> userArchives = null; //所有的用户数据压缩包

    public CommonUtil(final Context context) {
        this.context = context;
    }

    /**
     * True when at least one entry lies under any of the four folders; later calls reuse the
     * cached list and do not rescan.
     */
    public boolean hasUserArchive(){
        //如果数据为空，则载入数据
        if(archivesOf(this)==null){
            this.userArchives = findArchivesOf(this);
        }
        return !archivesOf(this).isEmpty()  ; //有压缩包在里面
    }

    public boolean hasExternalDataArchive(){
        //如果数据为空，则载入数据
        if(archivesOf(this)==null){
            this.userArchives = findArchivesOf(this);
        }
        // The folder entry itself is never in the cached list, so a package holding only an empty
        // folder entry still gives false.
        return hasArchiveUnder(ObjectCastUtil.getDirSelfExternalData(this));
    }

    public boolean hasExternalObbArchive(){
        //如果数据为空，则载入数据
        if(archivesOf(this)==null){
            this.userArchives = findArchivesOf(this);
        }
        return hasArchiveUnder(ObjectCastUtil.getDirSelfExternalObb(this));
    }

    public boolean hasInternalArchive(){
        //如果数据为空，则载入数据
        if(archivesOf(this)==null){
            this.userArchives = findArchivesOf(this);
        }
        return hasArchiveUnder(ObjectCastUtil.getDirSelfInternal(this));
    }

    public boolean hasSdCardArchive(){
        //如果数据为空，则载入数据
        if(archivesOf(this)==null){
            this.userArchives = findArchivesOf(this);
        }
        // Uses the same prefix that findUserArchives compares against, so the cached list and this
        // check agree on what counts as the SD card folder.
        return hasArchiveUnder(GameRestoreHelper.getSdCardDir(this));
    }

    // Returns true at the first loaded entry whose name starts with the given folder.
    private boolean hasArchiveUnder(String dir){
        Iterator iterator = archivesOf(this).iterator();
        while(iterator.hasNext()){
            String userArchive = (String) iterator.next();
            if(ObjectCastUtil.startsWith(userArchive, dir)){
                return true;
            }
        }
        // Reached when the cached list is empty or no entry carries the prefix.
        return false;
    }

    /** 用户数据压缩包列表 **/
    private LinkedList<String> findUserArchives(){
        // Filled in the package's entry order and returned even when the scan fails partway.
        LinkedList<String> userArchivesNameList = new LinkedList<String>();
        try {
            String source_dir = GameRestoreHelper.getResourcePath( contextOf(this) );
            // Opens the file at the path GameRestoreHelper.getResourcePath gives for the context
            // as a zip, so the scan reads entries bundled in that file.
            ZipFile source_app_zipfile = new ZipFile(source_dir);

            Enumeration<?> zipFileEntries = source_app_zipfile.entries();

            // The four prefixes are computed once before the loop rather than once per entry.
            String external_data_name_path = ObjectCastUtil.getDirSelfExternalData(this);
            String external_obb_name_path  = ObjectCastUtil.getDirSelfExternalObb(this);

            String internal_name_path      = ObjectCastUtil.getDirSelfInternal(this);
            String sdcard_name_path        = GameRestoreHelper.getSdCardDir(this);
            while (zipFileEntries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) zipFileEntries.nextElement();
                // The name comes from RestoreCallDispatcher.getZipEntryName; the equality and
                // prefix checks below all compare this name.
                String zipEntryName = RestoreCallDispatcher.getZipEntryName(zipEntry);
                // An entry that is one of the four folders itself is skipped by the empty branch.
                // Entries under one of them are collected.
                if( GameRestoreHelper.stringEquals(zipEntryName,external_data_name_path) ||
                    GameRestoreHelper.stringEquals(zipEntryName,external_obb_name_path)  ||
                    GameRestoreHelper.stringEquals(zipEntryName,internal_name_path)      ||
                    GameRestoreHelper.stringEquals(zipEntryName,sdcard_name_path)        ){

                }
                else{
                    // These checks are independent, so an entry that starts with two of the paths is
                    // passed to addToList once for each match.
                    if( ObjectCastUtil.startsWith(zipEntryName, external_data_name_path) ){
                        GameRestoreHelper.addToList(userArchivesNameList, zipEntryName);
                    }
                    if( ObjectCastUtil.startsWith(zipEntryName,external_obb_name_path) ){
                        GameRestoreHelper.addToList(userArchivesNameList, zipEntryName);
                    }
                    if( ObjectCastUtil.startsWith(zipEntryName,internal_name_path) ){
                        GameRestoreHelper.addToList(userArchivesNameList, zipEntryName);
                    }
                    if( ObjectCastUtil.startsWith(zipEntryName,sdcard_name_path) ){
                        GameRestoreHelper.addToList(userArchivesNameList, zipEntryName);
                    }
                }
            }
            // Reached only when the loop finishes; the catch below skips it.
            CastHelper.closeZip(source_app_zipfile);

        } catch (Exception e) {
            // Logs a fixed decoded message, then prints the exception; if opening the zip threw,
            // the returned list is empty.
            GameRestoreHelper.log(ObjectCastUtil.getTag(), GameRestoreHelper.decodeChars(encodedDataOf(), 0, 14, 1172));
            ObjectCastUtil.printException(e);
        }
        // An empty list makes hasUserArchive return false; it does not trigger a rescan, because
        // the field is no longer null.
        return userArchivesNameList;
    }

    /**
     * Result is getDirSelfMain, a separator and one decoded segment; since getDirSelfMain joins
     * two segments itself, the path has three parts.
     */
    public String getDirSelfExternalData() {
        StringBuilder str_dir = new StringBuilder();
        str_dir = CastHelper.appendString(str_dir, ObjectCastUtil.getDirSelfMain( this ));
        str_dir = CastHelper.appendString(str_dir,RestoreCallDispatcher.fileSeparator());
        str_dir = CastHelper.appendString(str_dir,CastHelper.xorShortsToString(encodedDataOf(),70,13,612));
        return GameRestoreHelper.builderToString(str_dir);
    }

    /**
     * Same shape as getDirSelfExternalData, with a different decoded last segment.
     */
    public String getDirSelfExternalObb() {
        StringBuilder str_dir = new StringBuilder();
        str_dir = CastHelper.appendString(str_dir,ObjectCastUtil.getDirSelfMain( this ));
        str_dir = CastHelper.appendString(str_dir,RestoreCallDispatcher.fileSeparator());
        str_dir = CastHelper.appendString(str_dir,CastHelper.xorShortsToString(encodedDataOf(),83,12,2082));
        return GameRestoreHelper.builderToString(str_dir);
    }

    /**
     * Same shape again, with its own decoded segment, for the internal data prefix.
     */
    public String getDirSelfInternal() {
        StringBuilder str_dir = new StringBuilder();
        str_dir = CastHelper.appendString(str_dir,ObjectCastUtil.getDirSelfMain( this ));
        str_dir = CastHelper.appendString(str_dir,RestoreCallDispatcher.fileSeparator());
        str_dir = CastHelper.appendString(str_dir,RestoreCallDispatcher.decodeChars(encodedDataOf(),95,8,2873));
        return GameRestoreHelper.builderToString(str_dir);
    }

    /**
     * Shares the main prefix with the other folder getters; findUserArchives instead takes its SD
     * card prefix from GameRestoreHelper.getSdCardDir.
     */
    public String getDirSelfSdCard() {
        StringBuilder str_dir = new StringBuilder();
        str_dir = CastHelper.appendString(str_dir, ObjectCastUtil.getDirSelfMain( this ));
        str_dir = CastHelper.appendString(str_dir, RestoreCallDispatcher.fileSeparator());
        str_dir = CastHelper.appendString(str_dir, HexStringDecoder.decodeShorts(encodedDataOf(),122,6,1016));
        return GameRestoreHelper.builderToString(str_dir);
    }

    /**
     * Unlike the folder getters, this path does not start with getDirSelfMain: it joins three
     * decoded segments with two separators.
     */
    public String getFileSelfBackground() {
        StringBuilder str_dir = new StringBuilder();
        str_dir = CastHelper.appendString(str_dir, RestoreCallDispatcher.decodeChars(encodedDataOf(),128,13,398));
        str_dir = CastHelper.appendString(str_dir, RestoreCallDispatcher.fileSeparator());
        str_dir = CastHelper.appendString(str_dir, CastHelper.xorShortsToString(encodedDataOf(),141,3,725));
        str_dir = CastHelper.appendString(str_dir, RestoreCallDispatcher.fileSeparator());
        str_dir = CastHelper.appendString(str_dir, RestoreCallDispatcher.decodeChars(encodedDataOf(),144,14,793));
        return GameRestoreHelper.builderToString(str_dir);
    }

    /**
     * Main prefix plus separator plus a short decoded segment.
     */
    public String getDirBin() {
        StringBuilder str_dir = new StringBuilder();
        str_dir = CastHelper.appendString(str_dir, ObjectCastUtil.getDirSelfMain( this ));
        str_dir = CastHelper.appendString(str_dir, RestoreCallDispatcher.fileSeparator());

        str_dir = CastHelper.appendString(str_dir, GameRestoreHelper.decodeChars(encodedDataOf(),67,3,3227));
        return GameRestoreHelper.builderToString(str_dir);
    }

    /**
     * Base of every folder getter above: two decoded segments joined by the separator, with no
     * trailing separator.
     */
    public String getDirSelfMain() {
        StringBuilder str_dir = new StringBuilder();
        str_dir = CastHelper.appendString(str_dir, GameRestoreHelper.decodeChars(encodedDataOf(),103,6,2926));
        str_dir = CastHelper.appendString(str_dir, RestoreCallDispatcher.fileSeparator());
        str_dir = CastHelper.appendString(str_dir, GameRestoreHelper.decodeChars(encodedDataOf(),109,13,1456));
        return GameRestoreHelper.builderToString(str_dir);
    }
    /**
     * Returns null, not false, when the app has no meta-data bundle, so callers can tell a missing
     * bundle from a false flag.
     */
    public Boolean enableVersionCompare() throws Exception{
        Bundle bundle = metaDataOf(this);
        if(bundle!=null){
            boolean version_compare = ObjectCastUtil.getBundleBoolean(bundle, GameRestoreHelper.decodeChars(encodedDataOf(),14,53,1996));
            return GameRestoreHelper.boxBoolean(version_compare);
        }
        return null;
    }

    /**
     * Null when there is no meta-data bundle; otherwise the int stored under the decoded key, read
     * through GameRestoreHelper.getBundleInt.
     */
    public Integer getTargetStartCount() throws Exception{
        Bundle bundle = metaDataOf(this);
        if(bundle!=null){
            int target_start_count        = GameRestoreHelper.getBundleInt(bundle, CastHelper.xorShortsToString(encodedDataOf(),207,49,2808));
            return RestoreCallDispatcher.boxInt( target_start_count );
        }
        return null;
    }

    /**
     * Null when there is no meta-data bundle; otherwise the class name stored under the decoded
     * key.
     */
    public String getSourceStartClass() throws Exception{
        Bundle bundle = metaDataOf(this);
        if(bundle!=null){
            String source_start_class = CastHelper.getBundleString(bundle, GameRestoreHelper.decodeChars(encodedDataOf(),158,49,3202));
            return source_start_class;
        }
        return null;
    }

    private Bundle getMetaData() throws Exception{
        // Looks up this app's own ApplicationInfo with GET_META_DATA so that the metaData bundle
        // is filled, then returns that bundle.
        PackageManager packageManager = CastHelper.packageManagerOf(contextOf(this));
        String packageName = CastHelper.packageName(contextOf(this));
        Bundle bundle = ObjectCastUtil.getMetaData(GameRestoreHelper.getAppInfo(packageManager,
                packageName,
                PackageManager.GET_META_DATA));
        return bundle;
    }

    public void startActivity(String target_start_class) throws Exception{
        // Throws ClassCastException if the context is not an Activity.
        Activity activity = (Activity) contextOf(this);
        Intent intent = new Intent();
        // Targets the named class inside this app's own package, so target_start_class must be a
        // class in that package.
        intent.setClassName(CastHelper.getPackageName( activity ), target_start_class );
        intent.setAction(GameRestoreHelper.decodeChars(encodedDataOf(),286,26,2405));
        CastHelper.addCategory(intent, HexStringDecoder.decodeShorts(encodedDataOf(),312,32,2488));
        // FLAG_ACTIVITY_NEW_TASK starts the target in a new task rather than in the caller's task
        // stack.
        GameRestoreHelper.setFlags(intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        ObjectCastUtil.startActivity( activity, intent );
    }

    public Integer getVersionCode() throws Exception{
        PackageManager packageManager = CastHelper.packageManagerOf(contextOf(this));
        // Flags 0 ask only for basic package info, which includes the version code.
        PackageInfo packageInfo =    ObjectCastUtil.getPackageInfo(packageManager,
                                                   CastHelper.packageName(contextOf(this)),
                                                   0);
        int versionCode      = CastHelper.versionCodeOf(packageInfo);
        return RestoreCallDispatcher.boxInt(versionCode);
    }

    // 以下静态访问方法在检查值不满足条件时返回 null
    public static Context contextOf(Object target) {
        // Returns null when GameRestoreHelper.gateValue() is positive; otherwise the instance's
        // context field.
        if (GameRestoreHelper.gateValue() > 0) {
            return null;
        }
        return ((CommonUtil) target).context;
    }

    public static short[] encodedDataOf() {
        // Same check as contextOf; every decoding call in this class passes the result of this
        // method.
        if (GameRestoreHelper.gateValue() > 0) {
            return null;
        }
        return CommonUtil.encodedData;
    }

    public static Bundle metaDataOf(Object target) {
        try {
            // Returns null when RestoreCallDispatcher.gateValue() is zero or negative, so the
            // meta-data getters then return null.
            if (RestoreCallDispatcher.gateValue() <= 0) {
                return null;
            }
            return ((CommonUtil) target).getMetaData();
        } catch (Throwable t) {
            // Checked exceptions from getMetaData pass through unchanged; the throw keyword only
            // satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(t);
        }
    }

    public static LinkedList findArchivesOf(Object target) {
        // Scans only when GameRestoreHelper.gateValue() is negative; otherwise returns null and no
        // zip is opened.
        if (GameRestoreHelper.gateValue() >= 0) {
            return null;
        }
        return ((CommonUtil) target).findUserArchives();
    }

    public static LinkedList archivesOf(Object target) {
        // Returns null when ObjectCastUtil.gateValue() is negative; otherwise the cached list,
        // which itself is null until a scan has stored a result.
        if (ObjectCastUtil.gateValue() < 0) {
            return null;
        }
        return ((CommonUtil) target).userArchives;
    }

    /**
     * Because the cast to T is erased, any Throwable, checked or not, is rethrown without being
     * wrapped or declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Shared table read by the decoding helpers; each call passes it with three numbers, and
     * distinct calls read distinct parts of it.
     */
    private static final short [] encodedData = {25457,26346,29116,26275,24524,27895,24851,19042,22147,-29444,1198,1204,23446,23212,1967,1955,1953,2018,1966,1974,2018,1983,1957,1953,1980,1952,1961,1983,1960,1959,2018,1982,1961,1983,1976,1955,1982,1961,1976,1955,1963,1965,1953,1961,2018,1961,1954,1965,1966,1952,1961,1939,1978,1961,1982,1983,1957,1955,1954,1939,1967,1955,1953,1980,1965,1982,1961,3321,3314,3317,513,540,528,513,534,522,517,520,571,512,517,528,517,2119,2138,2134,2119,2128,2124,2115,2126,2173,2125,2112,2112,2896,2903,2893,2908,2891,2903,2904,2901,2831,2845,2845,2827,2842,2845,1506,1493,1475,1476,1503,1474,1493,1508,1503,1527,1489,1501,1493,907,924,923,921,906,924,476,491,509,506,481,508,491,474,481,457,495,483,491,695,700,699,891,888,890,882,894,875,886,876,887,893,823,873,887,894,3297,3309,3311,3244,3296,3320,3244,3313,3307,3311,3314,3310,3303,3313,3302,3305,3244,3312,3303,3313,3318,3309,3312,3303,3318,3309,3301,3299,3311,3303,3244,3313,3309,3319,3312,3297,3303,3293,3313,3318,3299,3312,3318,3293,3297,3310,3299,3313,3313,2715,2711,2709,2774,2714,2690,2774,2699,2705,2709,2696,2708,2717,2699,2716,2707,2774,2698,2717,2699,2700,2711,2698,2717,2700,2711,2719,2713,2709,2717,2774,2700,2713,2698,2719,2717,2700,2727,2699,2700,2713,2698,2700,2727,2715,2711,2701,2710,2700,2750,2738,2745,2744,2740,2739,2746,2803,2803,2803,978,990,981,980,984,991,982,927,927,927,1962,1958,1965,1964,1952,1959,1966,2023,2023,2023,2308,2315,2305,2327,2314,2316,2305,2379,2316,2315,2321,2304,2315,2321,2379,2308,2310,2321,2316,2314,2315,2379,2344,2340,2348,2347,2521,2518,2524,2506,2519,2513,2524,2454,2513,2518,2508,2525,2518,2508,2454,2523,2521,2508,2525,2527,2519,2506,2497,2454,2548,2553,2541,2550,2555,2544,2557,2538

    };
}
