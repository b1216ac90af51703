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

    public static int seed=443;

    /**
     * Each helper casts its argument only inside the guarded branch. When the guard check fails,
     * no cast and no call happen, so a wrong argument type goes unnoticed and the fallback (false,
     * null or 0) comes back instead.
     */
    public static boolean hasMoreElements(Object object) {
        // The comparison differs per helper (>=0, >0, <=0, <0) and per guard class. At a guard
        // value of 0, >=0 and <=0 pass while >0 and <0 fail, so changing one operator can silently
        // turn a helper into a no-op.
        if (RestoreCallDispatcher.gateValue()>=0){
            boolean hasMoreElements = ((Enumeration) object).hasMoreElements();
            return hasMoreElements;
        }else{
            return false;
        }
    }

    /**
     * This reads the same package name as getPackageName, but under the opposite edge of the
     * HexStringDecoder check. At a guard value of 0 this one returns the name, while
     * getPackageName returns null.
     */
    public static String packageName(Object object) {
        if (HexStringDecoder.gateValue()<=0){
            String packageName = ((Context) object).getPackageName();
            return packageName;
        }else{
            return null;
        }
    }

    public static Resources resourcesOf(Object object) {
        if (RestoreCallDispatcher.gateValue()>=0){
            Resources resources = ((Context) object).getResources();
            return resources;
        }else{
            return null;
        }
    }

    public static Drawable createDrawable(Object object , Object object2) {
        if (RestoreCallDispatcher.gateValue()>=0){
            Drawable drawable = Drawable.createFromStream((InputStream) object , (String) object2);
            return drawable;
        }else{
            return null;
        }
    }

    public static void setBackground(Object object , Object object2) {
        if (RestoreCallDispatcher.gateValue()>0){
            ((RelativeLayout) object).setBackground((Drawable) object2);
        }
    }

    public static ViewGroup.LayoutParams layoutParamsOf(Object object) {
        if (ObjectCastUtil.gateValue()>0){
            ViewGroup.LayoutParams layoutParams = ((View) object).getLayoutParams();
            return layoutParams;
        }else{
            return null;
        }
    }

    public static void setLayoutParams(Object object , Object object2) {
        if (RestoreCallDispatcher.gateValue()>=0){
            ((View) object).setLayoutParams(((ViewGroup.LayoutParams) object2));
        }
    }

    /**
     * The fallback is 0, so a caller that divides by the density gets Infinity or NaN rather than
     * an exception.
     */
    public static float getDensity(Object object) {
        if (GameRestoreHelper.gateValue()<=0){
            float density = ((DisplayMetrics) object).density;
            return density;
        }else{
            return 0;
        }
    }

    public static int getWidthPixels(Object object) {
        if (RestoreCallDispatcher.gateValue()>=0){
            int widthPixels = ((DisplayMetrics) object).widthPixels;
            return widthPixels;
        }else{
            return 0;
        }
    }

    /**
     * A null string throws NullPointerException when the guard passes. The fallback 0 cannot be
     * told apart from an empty string.
     */
    public static int stringLength(Object object) {
        if (RestoreCallDispatcher.gateValue()>0){
            int length = ((String) object).length();
            return length;
        }else{
            return 0;
        }
    }

    public static Display defaultDisplay(Object object) {
        if (ObjectCastUtil.gateValue()>=0){
            Display defaultDisplay = ((WindowManager) object).getDefaultDisplay();
            return defaultDisplay;
        }else{
            return null;
        }
    }

    public static String getSourceStartClass(Object object) throws Exception {
        if (HexStringDecoder.gateValue()<0){
            String sourceStartClass = ((CommonUtil) object).getSourceStartClass();
            return sourceStartClass;
        }else{
            return null;
        }
    }

    /**
     * The result is a boxed Integer, so the fallback is null, and unboxing it into an int throws
     * NullPointerException.
     */
    public static Integer targetStartCount(Object object) throws Exception {
        if (ObjectCastUtil.gateValue()>=0){
            Integer targetStartCount = ((CommonUtil) object).getTargetStartCount();
            return targetStartCount;
        }else{
            return null;
        }
    }

    public static String getPackageName(Object object) {
        if (HexStringDecoder.gateValue()<0){
            String packageName = ((Activity) object).getPackageName();
            return packageName;
        }else{
            return null;
        }
    }

    public static File getExternalCacheDir(Object object) {
        if (ObjectCastUtil.gateValue()>0){
            File externalCacheDir = ((Context) object).getExternalCacheDir();
            return externalCacheDir;
        }else{
            return null;
        }
    }

    /**
     * The fallback false looks the same as a refused message, so a caller cannot tell the two
     * cases apart.
     */
    public static boolean sendMessage(Object object , Object object2) {
        if (ObjectCastUtil.gateValue()>0){
            boolean sendMessage = ((Handler) object).sendMessage(((Message) object2));
            return sendMessage;
        }else{
            return false;
        }
    }

    public static void hideTitleBar(Object object) {
        if (RestoreCallDispatcher.gateValue()>0){
            UIUtil.hideTopTitleBar(((Activity) object));
        }
    }

    public static void addContentView(Object object , Object object2 , Object object3) {
        if (HexStringDecoder.gateValue()<0){
            ((RestoreActivity) object).addContentView((View) object2 , ((ViewGroup.LayoutParams) object3));
        }
    }

    public static boolean hasNotch(Object object) {
        if (RestoreCallDispatcher.gateValue()>=0){
            boolean hasNotchAtHuawei = UIUtil.hasNotchAtHuawei(((Context) object));
            return hasNotchAtHuawei;
        }else{
            return false;
        }
    }

    public static boolean isMiuiRom() {
        if (HexStringDecoder.gateValue()<0){
            boolean miui = UIUtil.isMiui();
            return miui;
        }else{
            return false;
        }
    }

    public static void hideBottomMenu(Object object) {
        if (RestoreCallDispatcher.gateValue()>=0){
            UIUtil.hideBottomUIMenu(((Activity) object));
        }
    }

    public static StringBuilder appendString(Object object , Object object2) {
        if (ObjectCastUtil.gateValue()>=0){
            StringBuilder append = ((StringBuilder) object).append(((String) object2));
            return append;
        }else{
            return null;
        }
    }

    public static ApplicationInfo getAppInfo(Object object) {
        if (GameRestoreHelper.gateValue()<0){
            ApplicationInfo applicationInfo = ((Context) object).getApplicationInfo();
            return applicationInfo;
        }else{
            return null;
        }
    }

    public static File parentFile(Object object) {
        if (HexStringDecoder.gateValue()<0){
            File parentFile = ((File) object).getParentFile();
            return parentFile;
        }else{
            return null;
        }
    }

    public static boolean isDirectory(Object object) {
        if (HexStringDecoder.gateValue()<0){
            boolean isDirectory = ((ZipEntry) object).isDirectory();
            return isDirectory;
        }else{
            return false;
        }
    }

    /**
     * When the guard fails the ZipFile is left open, so callers cannot assume it was released.
     */
    public static void closeZip(Object object) throws IOException {
        if (HexStringDecoder.gateValue()<=0){
            ((ZipFile) object).close();
        }
    }

    public static boolean hasSystemFeature(Object object , Object object2) {
        if (GameRestoreHelper.gateValue()<=0){
            boolean hasSystemFeature = ((PackageManager) object).hasSystemFeature(((String) object2));
            return hasSystemFeature;
        }else{
            return false;
        }
    }

    public static Intent addCategory(Object object , Object object2) {
        if (RestoreCallDispatcher.gateValue()>0){
            Intent addCategory = ((Intent) object).addCategory(((String) object2));
            return addCategory;
        }else{
            return null;
        }
    }

    public static Bundle getMessageData(Object object) {
        if (GameRestoreHelper.gateValue()<=0){
            Bundle data = ((Message) object).getData();
            return data;
        }else{
            return null;
        }
    }

    public static StringBuilder appendBoolean(Object object , boolean z) {
        if (GameRestoreHelper.gateValue()<=0){
            StringBuilder append = ((StringBuilder) object).append(z);
            return append;
        }else{
            return null;
        }
    }

    /**
     * File.mkdirs also returns false when the directory already exists, so false alone does not
     * mean failure.
     */
    public static boolean mkdirs(Object object) {
        if (HexStringDecoder.gateValue()<0){
            boolean mkdirs = ((File) object).mkdirs();
            return mkdirs;
        }else{
            return false;
        }
    }

    public static void putStringToBundle(Object object , Object object2 , Object object3) {
        if (ObjectCastUtil.gateValue()>0){
            ((Bundle) object).putString(((String) object2) , ((String) object3));
        }
    }

    public static boolean stringContains(Object object , Object object2) {
        if (GameRestoreHelper.gateValue()<0){
            boolean contains = ((String) object).contains(((CharSequence) object2));
            return contains;
        }else{
            return false;
        }
    }

    /**
     * ClassNotFoundException can only arise when the guard passes. Otherwise null is returned
     * without any lookup.
     */
    public static Class loadClass(Object object , Object object2) throws ClassNotFoundException {
        if (ObjectCastUtil.gateValue()>0){
            Class loadClass = ((ClassLoader) object).loadClass(((String) object2));
            return loadClass;
        }else{
            return null;
        }
    }

    public static int getTargetSdkVersion(Object object) {
        if (HexStringDecoder.gateValue()<0){
            int targetSdkVersion = ((ApplicationInfo) object).targetSdkVersion;
            return targetSdkVersion;
        }else{
            return 0;
        }
    }

    public static void showFullScreen(Object object) {
        if (GameRestoreHelper.gateValue()<=0){
            UIUtil.fullShow(((Activity) object));
        }
    }

    public static WindowInsets rootWindowInsets(Object object) {
        if (ObjectCastUtil.gateValue()>0){
            WindowInsets rootWindowInsets = ((View) object).getRootWindowInsets();
            return rootWindowInsets;
        }else{
            return null;
        }
    }

    public static String getBundleString(Object object , Object object2) {
        if (HexStringDecoder.gateValue()<0){
            String string = ((Bundle) object).getString(((String) object2));
            return string;
        }else{
            return null;
        }
    }

    public static boolean exists(Object object) {
        if (HexStringDecoder.gateValue()<0){
            boolean exists = ((File) object).exists();
            return exists;
        }else{
            return false;
        }
    }

    /**
     * Android accepts window features only before content is added, so this must run before
     * addContentView on the same activity.
     */
    public static boolean requestFeature(Object object , int i) {
        if (HexStringDecoder.gateValue()<=0){
            boolean requestWindowFeature = ((Activity) object).requestWindowFeature(i);
            return requestWindowFeature;
        }else{
            return false;
        }
    }

    public static int messageWhat(Object object) {
        if (GameRestoreHelper.gateValue()<=0){
            int i = ((Message) object).what;
            return i;
        }else{
            return 0;
        }
    }

    /**
     * When the guard fails the flag is not written at all, and nothing signals that.
     */
    public static void setRestoreFlag(Object object , boolean z) throws Exception {
        if (HexStringDecoder.gateValue()<0){
            ((SharedUtil) object).setRestoreFlag(z);
        }
    }

    public static String[] permissionsOf(Object object) {
        if (HexStringDecoder.gateValue()<0){
            String[] permissions = ((PermissionsUtil) object).permissions;
            return permissions;
        }else{
            return null;
        }
    }

    public static boolean hasArchive(Object object) throws Exception {
        if (GameRestoreHelper.gateValue()<0){
            boolean hasArchive = ((RestoreUtil) object).hasArchive();
            return hasArchive;
        }else{
            return false;
        }
    }

    /**
     * The fallback is 0, not the caller's default i1, so a default other than 0 is lost whenever
     * the guard fails.
     */
    public static int getIntPref(Object object , Object object2 , int i1 ) {
        if (HexStringDecoder.gateValue()<=0){
            int i = ((SharedPreferences) object).getInt(((String) object2), i1);
            return i;
        }else{
            return 0;
        }
    }

    /**
     * This has no guard, and a null argument throws NullPointerException.
     */
    public static int hashCodeOf(Object object) {
        return object.hashCode();
    }

    public static boolean isResetRestoreFinish(Object object) throws Exception {
        if (GameRestoreHelper.gateValue()<0){
            boolean resetRestoreFinish = ((RestoreUtil) object).isResetRestoreFinish();
            return resetRestoreFinish;
        }else{
            return false;
        }
    }

    public static Window getWindow(Object object) {
        if (GameRestoreHelper.gateValue()<0){
            Window window = ((Activity) object).getWindow();
            return window;
        }else{
            return null;
        }
    }

    public static File filesDir(Object object) {
        if (ObjectCastUtil.gateValue()>0){
            File filesDir = ((Context) object).getFilesDir();
            return filesDir;
        }else{
            return null;
        }
    }

    public static int versionCodeOf(Object object) {
        if (ObjectCastUtil.gateValue()>0){
            int i = ((PackageInfo) object).versionCode;
            return i;
        }else{
            return 0;
        }
    }

    /**
     * Changes on the returned editor only persist after apply or commit. A null fallback means the
     * caller must check before use.
     */
    public static SharedPreferences.Editor editorOf(Object object) {
        if (ObjectCastUtil.gateValue()>0){
            SharedPreferences.Editor edit = ((SharedPreferences) object).edit();
            return edit;
        }else{
            return null;
        }
    }

    public static PackageManager packageManagerOf(Object object) {
        if (HexStringDecoder.gateValue()<0){
            PackageManager packageManager = ((Context) object).getPackageManager();
            return packageManager;
        }else{
            return null;
        }
    }

    /**
     * Only an IllegalAccessException can be passed here. Any other throwable fails the cast when
     * the guard passes.
     */
    public static void printStack(Object object) {
        if (HexStringDecoder.gateValue()<0){
            ((IllegalAccessException) object).printStackTrace();
        }
    }

    public static String decodeString(String ciphertext) {
        String cryptochar = "";
        String cryptocharys = "";
        // 加密所用密钥
        for (int i = 0; i < 15; i++) {
            //将0至14的值转换成16进制数字
            cryptochar = cryptochar + Integer.toHexString(i);
            cryptocharys = cryptocharys + (i ^ ((int) (Math.random() * 10)));
        }
        ByteArrayOutputStream outkey = new ByteArrayOutputStream(
                ciphertext.length() / 2);
        while (ciphertext.length() > 0) {
            outkey.write(cryptochar.indexOf(ciphertext.charAt(-2)) << 4
                    | cryptochar.indexOf(ciphertext.charAt(-1)));
        }
        byte[] c_out = outkey.toByteArray();
        int ciphertextlen = c_out.length;
        int miyue = cryptocharys.length();
        for (int i = 0; i < ciphertextlen; i++) {
            c_out[i] ^= cryptocharys.charAt(i % miyue);
        }
        return new String(c_out);
    }

    public static void showTipsSuccess(Object object) {
        if (RestoreCallDispatcher.gateValue()>0){
            ((RestoreUtil)object).tipsSuccess();
        }
    }

    /**
     * This reads raw[offset] through raw[offset + length - 1]. Going past the array end throws
     * ArrayIndexOutOfBoundsException, a negative length throws NegativeArraySizeException, and
     * length 0 gives an empty string.
     */
    public static String xorShortsToString(short[] raw, int offset, int length, int mask) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            // Each short is sign-extended to int, XORed, and then cut back to its low 16 bits. For
            // example, raw 0x0046 with mask 0x0007 gives 0x0041, and raw -1 with mask 0x000F gives
            // 0xFFF0. Mask bits above bit 15 therefore have no effect.
            result[i] = (char) (raw[offset + i] ^ mask);
        }
        return new String(result);
    }

    /**
     * XOR with a fixed constant can be undone by itself: applying the same constant to the result
     * gives ObjectCastUtil.seed back.
     */
    public static int gateValue() {
        return ObjectCastUtil.seed ^ 0xffffFCCC;
    }
}
