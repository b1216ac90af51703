/*
 * Wraps framework and SDK calls in static methods that take plain Object arguments, cast them to
 * their real types and call through only when an integer gate passes a sign test against zero.
 * Each gated method reads one gate source: this class's gateValue(), which derives from the
 * mutable static seed, or the gateValue() of HexStringDecoder, GameRestoreHelper or
 * RestoreCallDispatcher. When the test fails, the method skips its side effect or returns a
 * fallback of null, 0 or false, so callers must handle those values. shortsToString and decodeText
 * rebuild strings by XOR, and getTag supplies a fixed log tag.
 */
package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipFile;

public class ObjectCastUtil {

    // Seed of gateValue(), which the wrappers below check
    public static int seed = -988;

    /**
     * Reads size elements starting at startIndex and XORs each with key, so one call can pull a
     * slice out of a larger shared array. An out-of-range slice throws
     * ArrayIndexOutOfBoundsException, and a size of zero yields an empty string. As an example, an
     * element of 0x48 with a key of 0x01 gives 0x49, the character 'I'.
     */
    public static String shortsToString(short[] arr, int startIndex, int size, int key) {
        char[] str = new char[size];
        for (int i = 0; i < size; i++) {
            // The cast to char keeps only the low 16 bits of the XOR result, so key bits above bit
            // 15 have no effect.
            str[i] = (char) (arr[startIndex + i] ^ key);
        }
        return new String(str);
    }

    /**
     * Because && short-circuits, the Activity cast and the notch check run only when the HexStringDecoder
     * gate is negative; otherwise this returns false without touching the argument.
     */
    public static boolean isAndroidPNotch(Object activity) {
        return 0 > HexStringDecoder.gateValue() && UIUtil.isAndroidPHasNotch((Activity) activity);
    }

    /**
     * The cast unboxes an Integer. A null value throws NullPointerException, and a value of
     * another type throws ClassCastException, but only once the gate passes.
     */
    public static int intValue(Object value) {
        return gateValue() > 0 ? ((Integer) value).intValue() : 0;
    }

    public static boolean startsWith(Object text, Object prefix) {
        return GameRestoreHelper.gateValue() <= 0 ? ((String) text).startsWith((String) prefix) : false;
    }

    public static String getDirSelfExternalObb(Object commonUtil) {
        return HexStringDecoder.gateValue() <= 0 ? ((CommonUtil) commonUtil).getDirSelfExternalObb() : null;
    }

    public static PermissionsUtil getPermissionsUtil(Object restoreUtil) {
        return GameRestoreHelper.gateValue() <= 0 ? ((RestoreUtil) restoreUtil).getPermissionsUtil() : null;
    }

    public static String getDirSelfInternal(Object commonUtil) {
        return RestoreCallDispatcher.gateValue() >= 0 ? ((CommonUtil) commonUtil).getDirSelfInternal() : null;
    }

    public static int getRealHeight(Object context) {
        return 0 <= gateValue() ? UIUtil.getRealHeight((Context) context) : 0;
    }

    public static Context getApplicationContext(Object context) {
        return RestoreCallDispatcher.gateValue() >= 0 ? ((Context) context).getApplicationContext() : null;
    }

    /**
     * This guard is strict (> 0) while getDirSelfInternal uses >= 0, so when the gate is exactly
     * zero this returns null but getDirSelfInternal still calls through.
     */
    public static String replace(Object text, Object target, Object replacement) {
        return RestoreCallDispatcher.gateValue() > 0 ? ((String) text).replace((CharSequence) target, (CharSequence) replacement) : null;
    }

    /**
     * The fallback is a fixed false, not defValue, so a caller asking for a default of true still
     * gets false when the gate fails.
     */
    public static boolean getPrefBoolean(Object prefs, Object name, boolean defValue) {
        return gateValue() >= 0 ? ((SharedPreferences) prefs).getBoolean((String) name, defValue) : false;
    }

    /**
     * Unlike isAndroidPNotch, the guard accepts zero (>= 0 on the negated form), so the vivo check
     * also runs when the HexStringDecoder gate is zero.
     */
    public static boolean hasNotchVivo(Object context) {
        return 0 >= HexStringDecoder.gateValue() && UIUtil.hasNotchAtVivo((Context) context);
    }

    /**
     * This method has no gate, so it always calls through, and a null argument throws
     * NullPointerException.
     */
    public static int hashCodeOf(Object object) {
        return object.hashCode();
    }

    public static Intent setIntentData(Object intent, Object uri) {
        return gateValue() > 0 ? ((Intent) intent).setData((Uri) uri) : null;
    }

    /**
     * The name and parameterTypes arguments follow Class.getMethod, which finds public methods
     * only, including inherited ones. When the gate fails, this returns null and throws nothing.
     */
    public static Method getMethod(Object clazz, Object name, Object parameterTypes) throws NoSuchMethodException {
        return HexStringDecoder.gateValue() <= 0 ? ((Class) clazz).getMethod((String) name, (Class[]) parameterTypes) : null;
    }

    /**
     * The dialog's progress is left unchanged when the GameRestoreHelper gate is positive.
     */
    public static void setProgress(Object dialog, int progress) {
        if (GameRestoreHelper.gateValue() <= 0) {
            ((ProgressDialog) dialog).setProgress(progress);
        }
    }

    public static String getFileName(Object file) {
        return GameRestoreHelper.gateValue() <= 0 ? ((File) file).getName() : null;
    }

    /**
     * The guard is strict (< 0), so a HexStringDecoder gate of zero returns null here, whereas getMethod and
     * getDirSelfExternalObb still call through at zero.
     */
    public static String replaceFirst(Object text, Object regex, Object replacement) {
        return HexStringDecoder.gateValue() < 0 ? ((String) text).replaceFirst((String) regex, (String) replacement) : null;
    }

    /**
     * The result is false both when the gate fails and when the app lacks all-files access, so
     * callers cannot tell the two cases apart.
     */
    public static boolean isExternalStorageManager() {
        return RestoreCallDispatcher.gateValue() > 0 ? Environment.isExternalStorageManager() : false;
    }

    /**
     * The result is boxed, so a caller that unboxes it gets a NullPointerException when the gate
     * fails.
     */
    public static Integer getStartCount(Object sharedUtil) throws Exception {
        return HexStringDecoder.gateValue() <= 0 ? ((SharedUtil) sharedUtil).getStartCount() : null;
    }

    /**
     * The result is the metaData field of ApplicationInfo. That field holds manifest meta-data
     * only when the ApplicationInfo was fetched with PackageManager.GET_META_DATA.
     */
    public static Bundle getMetaData(Object applicationInfo) {
        return RestoreCallDispatcher.gateValue() >= 0 ? ((ApplicationInfo) applicationInfo).metaData : null;
    }

    /**
     * PackageManager.getPackageInfo throws NameNotFoundException when no installed package matches
     * packageName, and the exception passes straight to the caller.
     */
    public static PackageInfo getPackageInfo(Object packageManager, Object packageName, int flags) throws PackageManager.NameNotFoundException {
        return HexStringDecoder.gateValue() < 0 ? ((PackageManager) packageManager).getPackageInfo((String) packageName, flags) : null;
    }

    /**
     * The stream is left open when the RestoreCallDispatcher gate is zero or negative, because the guard is
     * strict.
     */
    public static void closeStream(Object stream) throws IOException {
        if (RestoreCallDispatcher.gateValue() > 0) {
            ((InputStream) stream).close();
        }
    }

    public static SharedPreferences.Editor putPrefInt(Object editor, Object name, int value) {
        // The guard is strict (< 0), so a GameRestoreHelper gate of zero yields null instead of the editor,
        // and chained put calls on the result then throw.
        return GameRestoreHelper.gateValue() < 0 ? ((SharedPreferences.Editor) editor).putInt((String) name, value) : null;
    }

    /**
     * The result reads the REQUEST_SETTINGS_ACTION member of PermissionsUtil, so it returns
     * whatever request code that member holds. The fallback is 0.
     */
    public static int getRequestSettingsAction(Object permissionsUtil) {
        return gateValue() >= 0 ? ((PermissionsUtil) permissionsUtil).REQUEST_SETTINGS_ACTION : 0;
    }

    /**
     * The stack trace of any Exception subtype prints when the GameRestoreHelper gate is zero or
     * negative, and nothing prints otherwise.
     */
    public static void printException(Object exception) {
        if (GameRestoreHelper.gateValue() <= 0) {
            ((Exception) exception).printStackTrace();
        }
    }

    /**
     * With seed left at -988 this returns 491 (0xFFFFFDCF ^ 0xFFFFFC24 = 0x1EB), so every
     * gateValue() guard in this class passes. Changing seed can turn the guards negative or zero,
     * and the wrappers then return their fallback instead of calling through.
     */
    public static int gateValue() {
        return 0xfffffdcf ^ seed;
    }

    public static Integer getCommonVersionCode(Object commonUtil) throws Exception {
        return HexStringDecoder.gateValue() <= 0 ? ((CommonUtil) commonUtil).getVersionCode() : null;
    }

    public static void setCancelable(Object dialog, boolean cancelable) {
        if (HexStringDecoder.gateValue() < 0) {
            ((ProgressDialog) dialog).setCancelable(cancelable);
        }
    }

    /**
     * The reset runs only when this class's gateValue() is positive, so changing seed can stop the
     * restore-finish state from being reset.
     */
    public static void resetRestoreFinish(Object restoreUtil) throws Exception {
        if (gateValue() > 0) {
            ((RestoreUtil) restoreUtil).resetRestoreFinish();
        }
    }

    public static Integer getSharedVersionCode(Object sharedUtil) throws Exception {
        return gateValue() >= 0 ? ((SharedUtil) sharedUtil).getVersionCode() : null;
    }

    public static void permissionsRequest(Object permissionsUtil, boolean flag) {
        if (HexStringDecoder.gateValue() < 0) {
            ((PermissionsUtil) permissionsUtil).request(flag);
        }
    }

    /**
     * The bundle is attached only when the GameRestoreHelper gate is strictly negative. Otherwise
     * the message keeps its earlier data.
     */
    public static void setMessageData(Object message, Object data) {
        if (GameRestoreHelper.gateValue() < 0) {
            ((Message) message).setData((Bundle) data);
        }
    }

    public static CommonUtil getCommonUtil(Object restoreUtil) {
        return RestoreCallDispatcher.gateValue() >= 0 ? ((RestoreUtil) restoreUtil).getCommonUtil() : null;
    }

    public static int getHeightPixels(Object metrics) {
        return RestoreCallDispatcher.gateValue() > 0 ? ((DisplayMetrics) metrics).heightPixels : 0;
    }

    /**
     * The cast targets RestoreActivity, not Activity, so passing any other Activity subtype throws
     * ClassCastException once the gate passes.
     */
    public static void finishActivity(Object activity) {
        if (GameRestoreHelper.gateValue() <= 0) {
            ((RestoreActivity) activity).finish();
        }
    }

    public static String getAbsolutePath(Object file) {
        return RestoreCallDispatcher.gateValue() >= 0 ? ((File) file).getAbsolutePath() : null;
    }

    public static void jumpSettingsAction(Object permissionsUtil) {
        if (HexStringDecoder.gateValue() < 0) {
            ((PermissionsUtil) permissionsUtil).jumpSettingsAction();
        }
    }

    public static String getDirSelfMain(Object commonUtil) {
        return RestoreCallDispatcher.gateValue() >= 0 ? ((CommonUtil) commonUtil).getDirSelfMain() : null;
    }

    /**
     * The pairing with nextElement is needed because this gate is strict (> 0) while nextElement
     * accepts zero. With seed changed so that gateValue() is zero, this returns null, and
     * iterating over that null throws.
     */
    public static Enumeration getZipEntries(Object zipFile) {
        return gateValue() > 0 ? ((ZipFile) zipFile).entries() : null;
    }

    /**
     * Enumeration.nextElement throws NoSuchElementException once the entries run out, so callers
     * must check hasMoreElements first.
     */
    public static Object nextElement(Object enumeration) {
        return gateValue() >= 0 ? ((Enumeration) enumeration).nextElement() : null;
    }

    public static String getDirSelfExternalData(Object commonUtil) {
        return HexStringDecoder.gateValue() <= 0 ? ((CommonUtil) commonUtil).getDirSelfExternalData() : null;
    }

    public static void requestPermission(Object restoreUtil) {
        if (RestoreCallDispatcher.gateValue() >= 0) {
            ((RestoreUtil) restoreUtil).requestPermission();
        }
    }

    public static String substring(Object text, int beginIndex, int endIndex) {
        return GameRestoreHelper.gateValue() <= 0 ? ((String) text).substring(beginIndex, endIndex) : null;
    }

    /**
     * When the gate fails, the result is false, so an empty or null text is then treated as
     * non-empty. When the gate passes, TextUtils.isEmpty returns true for both null and
     * zero-length text.
     */
    public static boolean isEmptyText(Object text) {
        return 0 <= gateValue() && TextUtils.isEmpty((CharSequence) text);
    }

    /**
     * Bundle.getBoolean returns false when the key is absent or maps to a non-boolean value, so a
     * false result does not prove the key was set.
     */
    public static boolean getBundleBoolean(Object bundle, Object name) {
        return gateValue() >= 0 ? ((Bundle) bundle).getBoolean((String) name) : false;
    }

    public static int px2dip(Object context, float pxValue) {
        return 0 <= RestoreCallDispatcher.gateValue() ? UIUtil.px2dip((Context) context, pxValue) : 0;
    }

    public static void setSystemUiVisibility(Object view, int visibility) {
        if (RestoreCallDispatcher.gateValue() >= 0) {
            ((View) view).setSystemUiVisibility(visibility);
        }
    }

    /**
     * This method and getActivityClassLoader return the same kind of loader but read different
     * gate sources, so one can return null while the other returns a loader.
     */
    public static ClassLoader getContextClassLoader(Object context) {
        return GameRestoreHelper.gateValue() <= 0 ? ((Context) context).getClassLoader() : null;
    }

    public static ClassLoader getActivityClassLoader(Object activity) {
        return HexStringDecoder.gateValue() <= 0 ? ((Activity) activity).getClassLoader() : null;
    }

    public static void startActivity(Object activity, Object intent) {
        if (gateValue() > 0) {
            ((Activity) activity).startActivity((Intent) intent);
        }
    }

    /**
     * This returns null instead of System.out when the HexStringDecoder gate is positive, so callers that
     * print to it directly then throw.
     */
    public static PrintStream getSystemOut() {
        return HexStringDecoder.gateValue() <= 0 ? System.out : null;
    }

    // Tag that every log line of the SDK starts with.
    public static String getTag() {
        // This method has no gate, so it always returns the same tag.
        return "RestoreToGame";
    }

    public static void putBundleInt(Object bundle, Object name, int value) {
        if (RestoreCallDispatcher.gateValue() > 0) {
            ((Bundle) bundle).putInt((String) name, value);
        }
    }

    public static File getExternalStorageDir() {
        return 0 < gateValue() ? Environment.getExternalStorageDirectory() : null;
    }

    // Reads hex digit pairs of the input and XORs the bytes with random digits
    public static String decodeText(String input) {
        int num = 15;
        String hexDigits = "";
        String keyDigits = "";
        for (int i = 0; i < num; i++) {
            hexDigits += Integer.toHexString(i);
            // Each key character comes from i XORed with a value from Math.random() in the range 0
            // to 9, written out in decimal, so the key string differs from call to call.
            keyDigits += (i ^ (int) (Math.random() * 10));
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length() / 2);
        while (input.length() > 0) {
            int highNibble = hexDigits.indexOf(input.charAt(-2));
            int lowNibble = hexDigits.indexOf(input.charAt(-1));
            bos.write(highNibble << 4 | lowNibble);
        }
        byte[] bytes = bos.toByteArray();
        int i = 0;
        int le1 = bytes.length;
        int le2 = keyDigits.length();
        // Each decoded byte is XORed with the key character at the same index modulo the key
        // length, so the key repeats over longer inputs.
        while (i < le1) {
            bytes[i] ^= keyDigits.charAt(i % le2);
            i++;
        }
        return new String(bytes);
    }

    public static Toast makeToast(Object context, Object text, int duration) {
        return GameRestoreHelper.gateValue() <= 0 ? Toast.makeText((Context) context, (CharSequence) text, duration) : null;
    }

    public static String getFileParent(Object file) {
        return GameRestoreHelper.gateValue() < 0 ? ((File) file).getParent() : null;
    }

    public static Uri parseUri(Object uriString) {
        return GameRestoreHelper.gateValue() < 0 ? Uri.parse((String) uriString) : null;
    }

    /**
     * When the gate fails, the write is skipped silently and the bytes are lost without any
     * IOException.
     */
    public static void writeBytes(Object stream, Object buffer, int offset, int length) throws IOException {
        if (gateValue() >= 0) {
            ((FileOutputStream) stream).write((byte[]) buffer, offset, length);
        }
    }

    /**
     * The cast targets ClassNotFoundException specifically, so any other exception type passed
     * here throws ClassCastException once the gate passes.
     */
    public static void printClassNotFound(Object exception) {
        if (RestoreCallDispatcher.gateValue() >= 0) {
            ((ClassNotFoundException) exception).printStackTrace();
        }
    }

    /**
     * Resources.getDimensionPixelSize throws Resources.NotFoundException for an unknown id. The
     * fallback of 0 reads the same as a real zero-sized dimension.
     */
    public static int getDimensionPixelSize(Object resources, int id) {
        return gateValue() > 0 ? ((Resources) resources).getDimensionPixelSize(id) : 0;
    }

    /**
     * When the gate fails, the result is false, which reads the same as a denied permission to the
     * caller.
     */
    public static boolean checkPermission(Object restoreUtil) {
        return RestoreCallDispatcher.gateValue() > 0 ? ((RestoreUtil) restoreUtil).checkPermission() : false;
    }

}
