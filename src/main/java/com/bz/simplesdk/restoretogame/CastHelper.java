/*
 * Wraps Android framework, java.io, zip and app-specific calls in static methods that take plain
 * Object arguments, cast each to the expected type, and make a single call. Most methods first
 * compare the gateValue() of one of four classes (RestoreCallDispatcher, HexStringDecoder,
 * ObjectCastUtil or GameRestoreHelper) against zero, using operators that differ from method to
 * method. When that comparison fails, the method returns null, false or 0, or does nothing,
 * without touching its arguments. hashCodeOf, decodeString and xorShortsToString run without any
 * such check. gateValue at the end derives this class's own check value from ObjectCastUtil.seed.
 */
package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// Static helpers that cast their argument and make one call, guarded by an int check from another class.
public class CastHelper {

    /**
     * Public and mutable, so any class can reassign it; gateValue below reads ObjectCastUtil.seed,
     * not this field.
     */
    public static int seed=443;

    /**
     * A false fallback makes a caller's while (hasMoreElements) loop end at once. Casting happens
     * only inside the guard, so a wrong argument type throws ClassCastException only when the
     * check passes.
     */
    public static boolean hasMoreElements(Object enumeration) {
        if (RestoreCallDispatcher.gateValue()>=0){
            return ((Enumeration) enumeration).hasMoreElements();
        }else{
            return false;
        }
    }

    /**
     * This uses <= 0 while getPackageName further down uses < 0 on the same HexStringDecoder
     * value. With a value of exactly 0, this returns the package name and getPackageName returns
     * null.
     */
    public static String packageName(Object context) {
        if (HexStringDecoder.gateValue()<=0){
            return ((Context) context).getPackageName();
        }else{
            return null;
        }
    }

    /**
     * The null fallback means a chained call such as resourcesOf(ctx).getAssets() throws
     * NullPointerException when the check fails.
     */
    public static Resources resourcesOf(Object context) {
        if (RestoreCallDispatcher.gateValue()>=0){
            return ((Context) context).getResources();
        }else{
            return null;
        }
    }

    /**
     * Drawable.createFromStream can itself return null when the stream cannot be decoded, so a
     * caller cannot tell that case from the failed-check fallback.
     */
    public static Drawable createDrawable(Object stream , Object srcName) {
        if (RestoreCallDispatcher.gateValue()>=0){
            return Drawable.createFromStream((InputStream) stream , (String) srcName);
        }else{
            return null;
        }
    }

    /**
     * The strict > 0 means a gate value of 0 leaves the background unchanged, while
     * setLayoutParams, which uses >= 0, still acts on 0.
     */
    public static void setBackground(Object layout , Object drawable) {
        if (RestoreCallDispatcher.gateValue()>0){
            ((RelativeLayout) layout).setBackground((Drawable) drawable);
        }
    }

    public static ViewGroup.LayoutParams layoutParamsOf(Object view) {
        if (ObjectCastUtil.gateValue()>0){
            return ((View) view).getLayoutParams();
        }else{
            return null;
        }
    }

    public static void setLayoutParams(Object view , Object params) {
        if (RestoreCallDispatcher.gateValue()>=0){
            ((View) view).setLayoutParams(((ViewGroup.LayoutParams) params));
        }
    }

    /**
     * A 0 fallback makes any dp-to-pixel product zero; for example 48 dp times density 0 gives a
     * 0-pixel size instead of an error.
     */
    public static float getDensity(Object metrics) {
        if (GameRestoreHelper.gateValue()<=0){
            return ((DisplayMetrics) metrics).density;
        }else{
            return 0;
        }
    }

    public static int getWidthPixels(Object metrics) {
        if (RestoreCallDispatcher.gateValue()>=0){
            return ((DisplayMetrics) metrics).widthPixels;
        }else{
            return 0;
        }
    }

    /**
     * A null text passes the cast but throws NullPointerException on length() when the check
     * succeeds.
     */
    public static int stringLength(Object text) {
        if (RestoreCallDispatcher.gateValue()>0){
            return ((String) text).length();
        }else{
            return 0;
        }
    }

    public static Display defaultDisplay(Object windowManager) {
        if (ObjectCastUtil.gateValue()>=0){
            return ((WindowManager) windowManager).getDefaultDisplay();
        }else{
            return null;
        }
    }

    public static String getSourceStartClass(Object commonUtil) throws Exception {
        if (HexStringDecoder.gateValue()<0){
            return ((CommonUtil) commonUtil).getSourceStartClass();
        }else{
            return null;
        }
    }

    /**
     * The result is a boxed Integer, so a caller that unboxes the null fallback into an int gets a
     * NullPointerException.
     */
    public static Integer targetStartCount(Object commonUtil) throws Exception {
        if (ObjectCastUtil.gateValue()>=0){
            return ((CommonUtil) commonUtil).getTargetStartCount();
        }else{
            return null;
        }
    }

    public static String getPackageName(Object activity) {
        if (HexStringDecoder.gateValue()<0){
            return ((Activity) activity).getPackageName();
        }else{
            return null;
        }
    }

    public static File getExternalCacheDir(Object context) {
        if (ObjectCastUtil.gateValue()>0){
            return ((Context) context).getExternalCacheDir();
        }else{
            return null;
        }
    }

    public static boolean sendMessage(Object handler , Object message) {
        if (ObjectCastUtil.gateValue()>0){
            return ((Handler) handler).sendMessage(((Message) message));
        }else{
            return false;
        }
    }

    /**
     * Delegates the window change to UIUtil.hideTopTitleBar; the cast requires an Activity, not
     * just a Context.
     */
    public static void hideTitleBar(Object activity) {
        if (RestoreCallDispatcher.gateValue()>0){
            UIUtil.hideTopTitleBar(((Activity) activity));
        }
    }

    /**
     * The cast is to RestoreActivity, so passing any other Activity subclass throws
     * ClassCastException when the check passes.
     */
    public static void addContentView(Object activity , Object view , Object params) {
        if (HexStringDecoder.gateValue()<0){
            ((RestoreActivity) activity).addContentView((View) view , ((ViewGroup.LayoutParams) params));
        }
    }

    public static boolean hasNotch(Object context) {
        if (RestoreCallDispatcher.gateValue()>=0){
            return UIUtil.hasNotchAtHuawei(((Context) context));
        }else{
            return false;
        }
    }

    public static boolean isMiuiRom() {
        if (HexStringDecoder.gateValue()<0){
            return UIUtil.isMiui();
        }else{
            return false;
        }
    }

    public static void hideBottomMenu(Object activity) {
        if (RestoreCallDispatcher.gateValue()>=0){
            UIUtil.hideBottomUIMenu(((Activity) activity));
        }
    }

    /**
     * StringBuilder.append returns the same builder, so callers can chain calls; a null fallback
     * breaks the next call in the chain.
     */
    public static StringBuilder appendString(Object builder , Object text) {
        if (ObjectCastUtil.gateValue()>=0){
            return ((StringBuilder) builder).append(((String) text));
        }else{
            return null;
        }
    }

    public static ApplicationInfo getAppInfo(Object context) {
        if (GameRestoreHelper.gateValue()<0){
            return ((Context) context).getApplicationInfo();
        }else{
            return null;
        }
    }

    public static File parentFile(Object file) {
        if (HexStringDecoder.gateValue()<0){
            return ((File) file).getParentFile();
        }else{
            return null;
        }
    }

    public static boolean isDirectory(Object zipEntry) {
        if (HexStringDecoder.gateValue()<0){
            return ((ZipEntry) zipEntry).isDirectory();
        }else{
            return false;
        }
    }

    /**
     * When the check fails, nothing is closed here, so the caller still holds the open ZipFile.
     */
    public static void closeZip(Object zipFile) throws IOException {
        if (HexStringDecoder.gateValue()<=0){
            ((ZipFile) zipFile).close();
        }
    }

    public static boolean hasSystemFeature(Object packageManager , Object feature) {
        if (GameRestoreHelper.gateValue()<=0){
            return ((PackageManager) packageManager).hasSystemFeature(((String) feature));
        }else{
            return false;
        }
    }

    public static Intent addCategory(Object intent , Object category) {
        if (RestoreCallDispatcher.gateValue()>0){
            return ((Intent) intent).addCategory(((String) category));
        }else{
            return null;
        }
    }

    public static Bundle getMessageData(Object message) {
        if (GameRestoreHelper.gateValue()<=0){
            return ((Message) message).getData();
        }else{
            return null;
        }
    }

    /**
     * append(boolean) writes the literal text true or false.
     */
    public static StringBuilder appendBoolean(Object builder , boolean value) {
        if (GameRestoreHelper.gateValue()<=0){
            return ((StringBuilder) builder).append(value);
        }else{
            return null;
        }
    }

    /**
     * File.mkdirs also returns false when the directory already exists, so false does not by
     * itself mean failure or a failed check.
     */
    public static boolean mkdirs(Object file) {
        if (HexStringDecoder.gateValue()<0){
            return ((File) file).mkdirs();
        }else{
            return false;
        }
    }

    public static void putStringToBundle(Object bundle , Object name , Object value) {
        if (ObjectCastUtil.gateValue()>0){
            ((Bundle) bundle).putString(((String) name) , ((String) value));
        }
    }

    public static boolean stringContains(Object text , Object part) {
        if (GameRestoreHelper.gateValue()<0){
            return ((String) text).contains(((CharSequence) part));
        }else{
            return false;
        }
    }

    /**
     * ClassNotFoundException from the loader passes straight to the caller; the null fallback is
     * returned only when the check fails.
     */
    public static Class loadClass(Object classLoader , Object className) throws ClassNotFoundException {
        if (ObjectCastUtil.gateValue()>0){
            return ((ClassLoader) classLoader).loadClass(((String) className));
        }else{
            return null;
        }
    }

    public static int getTargetSdkVersion(Object appInfo) {
        if (HexStringDecoder.gateValue()<0){
            return ((ApplicationInfo) appInfo).targetSdkVersion;
        }else{
            return 0;
        }
    }

    public static void showFullScreen(Object activity) {
        if (GameRestoreHelper.gateValue()<=0){
            UIUtil.fullShow(((Activity) activity));
        }
    }

    /**
     * View.getRootWindowInsets returns null while the view is not attached to a window, in
     * addition to the failed-check null.
     */
    public static WindowInsets rootWindowInsets(Object view) {
        if (ObjectCastUtil.gateValue()>0){
            return ((View) view).getRootWindowInsets();
        }else{
            return null;
        }
    }

    public static String getBundleString(Object bundle , Object name) {
        if (HexStringDecoder.gateValue()<0){
            return ((Bundle) bundle).getString(((String) name));
        }else{
            return null;
        }
    }

    public static boolean exists(Object file) {
        if (HexStringDecoder.gateValue()<0){
            return ((File) file).exists();
        }else{
            return false;
        }
    }

    /**
     * Activity.requestWindowFeature must run before the content view is set, so callers have to
     * invoke this early in onCreate.
     */
    public static boolean requestFeature(Object activity , int featureId) {
        if (HexStringDecoder.gateValue()<=0){
            return ((Activity) activity).requestWindowFeature(featureId);
        }else{
            return false;
        }
    }

    /**
     * The 0 fallback can collide with a real message code of 0, so a handler switching on what
     * cannot tell the two apart.
     */
    public static int messageWhat(Object message) {
        if (GameRestoreHelper.gateValue()<=0){
            return ((Message) message).what;
        }else{
            return 0;
        }
    }

    public static void setRestoreFlag(Object sharedUtil , boolean restored) throws Exception {
        if (HexStringDecoder.gateValue()<0){
            ((SharedUtil) sharedUtil).setRestoreFlag(restored);
        }
    }

    public static String[] permissionsOf(Object permissionsUtil) {
        if (HexStringDecoder.gateValue()<0){
            return ((PermissionsUtil) permissionsUtil).permissions;
        }else{
            return null;
        }
    }

    public static boolean hasArchive(Object restoreUtil) throws Exception {
        if (GameRestoreHelper.gateValue()<0){
            return ((RestoreUtil) restoreUtil).hasArchive();
        }else{
            return false;
        }
    }

    /**
     * The fallback is 0, not the caller's defValue, so a default other than 0 is lost whenever
     * the guard fails.
     */
    public static int getIntPref(Object prefs , Object name , int defValue ) {
        // Example: with the key absent and defValue 5, a gate value of 0 gives 5, while a gate
        // value of 1 gives 0.
        if (HexStringDecoder.gateValue()<=0){
            return ((SharedPreferences) prefs).getInt(((String) name), defValue);
        }else{
            return 0;
        }
    }

    public static int hashCodeOf(Object object) {
        // No guard here; a null argument throws NullPointerException.
        return object.hashCode();
    }

    public static boolean isResetRestoreFinish(Object restoreUtil) throws Exception {
        if (GameRestoreHelper.gateValue()<0){
            return ((RestoreUtil) restoreUtil).isResetRestoreFinish();
        }else{
            return false;
        }
    }

    public static Window getWindow(Object activity) {
        if (GameRestoreHelper.gateValue()<0){
            return ((Activity) activity).getWindow();
        }else{
            return null;
        }
    }

    public static File filesDir(Object context) {
        if (ObjectCastUtil.gateValue()>0){
            return ((Context) context).getFilesDir();
        }else{
            return null;
        }
    }

    public static int versionCodeOf(Object packageInfo) {
        if (ObjectCastUtil.gateValue()>0){
            return ((PackageInfo) packageInfo).versionCode;
        }else{
            return 0;
        }
    }

    /**
     * The returned Editor changes nothing on disk until the caller runs apply() or commit() on it.
     */
    public static SharedPreferences.Editor editorOf(Object prefs) {
        if (ObjectCastUtil.gateValue()>0){
            return ((SharedPreferences) prefs).edit();
        }else{
            return null;
        }
    }

    public static PackageManager packageManagerOf(Object context) {
        if (HexStringDecoder.gateValue()<0){
            return ((Context) context).getPackageManager();
        }else{
            return null;
        }
    }

    /**
     * Only IllegalAccessException passes the cast, so passing any other exception throws
     * ClassCastException when the check succeeds.
     */
    public static void printStack(Object exception) {
        if (HexStringDecoder.gateValue()<0){
            ((IllegalAccessException) exception).printStackTrace();
        }
    }

    public static String decodeString(String ciphertext) {
        String hexDigits = "";
        String keyDigits = "";
        // 加密所用密钥
        for (int i = 0; i < 15; i++) {
            //将0至14的值转换成16进制数字
            hexDigits = hexDigits + Integer.toHexString(i);
            keyDigits = keyDigits + (i ^ ((int) (Math.random() * 10)));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(
                ciphertext.length() / 2);
        while (ciphertext.length() > 0) {
            out.write(hexDigits.indexOf(ciphertext.charAt(-2)) << 4
                    | hexDigits.indexOf(ciphertext.charAt(-1)));
        }
        byte[] c_out = out.toByteArray();
        int ciphertextlen = c_out.length;
        int keyLength = keyDigits.length();
        for (int i = 0; i < ciphertextlen; i++) {
            c_out[i] ^= keyDigits.charAt(i % keyLength);
        }
        return new String(c_out);
    }

    public static void showTipsSuccess(Object restoreUtil) {
        if (RestoreCallDispatcher.gateValue()>0){
            ((RestoreUtil)restoreUtil).tipsSuccess();
        }
    }

    /**
     * Each output char is raw[offset + i] XOR mask, keeping the low 16 bits. For example, a raw
     * value of 0x44 with mask 5 gives 0x41, which is 'A'. offset + length must not exceed
     * raw.length, or an ArrayIndexOutOfBoundsException is thrown, and a negative length throws
     * NegativeArraySizeException.
     */
    public static String xorShortsToString(short[] raw, int offset, int length, int mask) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            // A negative short is sign-extended to int before the XOR, but the char cast drops
            // those upper bits, so the result depends only on the low 16 bits of the short and the
            // mask.
            result[i] = (char) (raw[offset + i] ^ mask);
        }
        return new String(result);
    }

    /**
     * XOR with a fixed constant can be undone by itself: applying the same constant to the result
     * gives ObjectCastUtil.seed back.
     */
    public static int gateValue() {
        // The constant has its top bit set, so any non-negative seed gives a negative result and
        // any negative seed gives a non-negative one. For example, seed 0 gives 0xFFFFFCCC, which
        // is -820.
        return ObjectCastUtil.seed ^ 0xffffFCCC;
    }
}
