package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RestoreCallDispatcher {
    public static int seed = -319;

    // Opaque value used to gate the wrapped calls below.
    public static int gateValue() {
        return 0x3b3 ^ GameRestoreHelper.seed;
    }

    public static String decodeHexXor(String input) {
        int i = 0;
        String hex = "";
        int m = 0;
        String str = "";
        for (m = 0; m < 15; m++) {
            hex += Integer.toHexString(m);
            str += m ^ ((int) (Math.random() * 10));
        }

        ByteArrayOutputStream o = new ByteArrayOutputStream(input.length() / 2);
        int n = 0;
        while (input.length() > 0) {
            n = hex.indexOf(input.charAt(-2)) << 4 | hex.indexOf(input.charAt(-1));
            o.write(n);
        }

        byte[] data = o.toByteArray();
        int len = data.length;
        int len2 = str.length();
        for (i = 0; i < len; i++) {
            data[i] = (byte) (data[i] ^ str.charAt(i % len2));
        }
        return new String(data);
    }

    // XORs a slice of the short array with the key and returns it as a string.
    public static String decodeChars(short[] b, int index, int len, int k) {
        char[] c = new char[len];
        for (int i = 0; i < len; i++) {
            c[i] = (char) (b[index + i] ^ k);
        }
        return new String(c);
    }

    public static String decryptKllk(Object value) {
        // Returns null instead of a decrypted string whenever the gate is not positive, so callers
        // must handle null. A non-String value fails with ClassCastException.
        return gateValue() > 0 ? UIUtil.getKllkDecryptString((String) value) : null;
    }

    public static boolean isOppoNotch(Object value) {
        if (HexStringDecoder.gateValue() <= 0) {
            return UIUtil.hasNotchAtOPPO((Context) value);
        }
        return false;
    }

    public static boolean hasNotchScreenSafe(Object value) {
        return gateValue() > 0 ? UIUtil.hasNotchScreen((Activity) value) : false;
    }

    public static int getScreenHeightSafe(Object value) {
        // Falls back to 0 only for a negative gate. A zero gate still measures the screen, unlike
        // hasNotchScreenSafe, which returns false at zero.
        return gateValue() < 0 ? 0 : UIUtil.getScreenHeightInPx((Context) value);
    }

    public static void startActivityForResultSafe(Object value1, Object value2, int value3) {
        if (gateValue() < 0) {
            return;
        }
        ((Activity) value1).startActivityForResult((Intent) value2, value3);
    }

    public static Object nextIteratorValue(Object value) {
        return gateValue() > 0 ? ((Iterator) value).next() : null;
    }

    public static void setProgressTitle(Object value1, Object value2) {
        if (gateValue() < 0) {
            return;
        }
        ((ProgressDialog) value1).setTitle((CharSequence) value2);
    }

    public static void setProgressStyleSafe(Object value1, int value2) {
        if (HexStringDecoder.gateValue() >= 0) {
            return;
        }
        ((ProgressDialog) value1).setProgressStyle(value2);
    }

    public static void setProgressMax(Object value1, int value2) {
        if (gateValue() < 0) {
            return;
        }
        ((ProgressDialog) value1).setMax(value2);
    }

    public static void setRestoreFinishSafe(Object value) throws Exception {
        if (GameRestoreHelper.gateValue() < 0) {
            ((RestoreUtil) value).setRestoreFinish();
        }
    }

    public static Boolean enableVersionCompareSafe(Object value) throws Exception {
        // The result is a boxed Boolean that is null when the gate is not positive. Unboxing it
        // directly would throw NullPointerException.
        return gateValue() > 0 ? ((CommonUtil) value).enableVersionCompare() : null;
    }

    public static boolean iteratorHasNext(Object value) {
        return HexStringDecoder.gateValue() <= 0 ? ((Iterator) value).hasNext() : false;
    }

    public static void removeViewSafe(Object value1, Object value2) {
        if (gateValue() > 0) {
            ((ViewGroup) value1).removeView((View) value2);
        }
    }

    public static InputStream openZipEntryStream(Object value1, Object value2) throws IOException {
        return HexStringDecoder.gateValue() < 0 ? ((ZipFile) value1).getInputStream((ZipEntry) value2) : null;
    }

    public static String getZipEntryName(Object value) {
        return GameRestoreHelper.gateValue() < 0 ? ((ZipEntry) value).getName() : null;
    }

    public static String getFileSelfBackgroundSafe(Object value) {
        return GameRestoreHelper.gateValue() <= 0 ? ((CommonUtil) value).getFileSelfBackground() : null;
    }

    public static int getRequestStorageResult(Object value) {
        return CastHelper.gateValue() > 0 ? ((PermissionsUtil) value).REQUEST_STORAGE_RESULT : 0;
    }

    public static Class intClass() {
        // Returns the primitive int type, not Integer, so reflective lookups using it match only
        // int parameters.
        return gateValue() >= 0 ? int.class : null;
    }

    public static int hashCodeOf(Object value) {
        // This is the only wrapper with no gate, so a null value always throws
        // NullPointerException.
        return value.hashCode();
    }

    public static boolean stringEndsWith(Object value1, Object value2) {
        // The && short-circuits, so neither cast is checked when the guard is positive.
        return (HexStringDecoder.gateValue() <= 0) && ((String) value1).endsWith((String) value2);
    }

    public static Intent setIntentClassName(Object value1, Object value2, Object value3) {
        return HexStringDecoder.gateValue() < 0 ? ((Intent) value1).setClassName((String) value2, (String) value3) : null;
    }

    public static StringBuilder appendIntSafe(Object value1, int value2) {
        return CastHelper.gateValue() > 0 ? ((StringBuilder) value1).append(value2) : null;
    }

    public static void dismissProgress(Object value) {
        if (GameRestoreHelper.gateValue() > 0) {
            return;
        }
        ((ProgressDialog) value).dismiss();
    }

    public static boolean unboxBoolean(Object value) {
        // A null value passes the cast but throws NullPointerException at booleanValue().
        return gateValue() >= 0 ? ((Boolean) value).booleanValue() : false;
    }

    public static Integer boxInt(int value) {
        // Returns null for a negative switch value, and any caller that unboxes the result would
        // then throw.
        return CastHelper.gateValue() < 0 ? null : Integer.valueOf(value);
    }

    public static void setWindowFlags(Object value1, int value2, int value3) {
        if (HexStringDecoder.gateValue() > 0) {
            return;
        }
        ((Window) value1).setFlags(value2, value3);
    }

    public static void printInvocationTrace(Object value) {
        if (gateValue() <= 0) {
            return;
        }
        ((InvocationTargetException) value).printStackTrace();
    }

    public static SharedPreferences.Editor putBooleanSafe(Object value1, Object value2, boolean value3) {
        return gateValue() > 0 ? ((SharedPreferences.Editor) value1).putBoolean((String) value2, value3) : null;
    }

    public static void printStackTraceIfGate(Object value) {
        if (gateValue() < 0) {
            return;
        }
        ((IllegalArgumentException) value).printStackTrace();
    }

    public static File getObbDirSafe(Object value) {
        return CastHelper.gateValue() > 0 ? ((Context) value).getObbDir() : null;
    }

    public static String fileSeparator() {
        return CastHelper.gateValue() > 0 ? File.separator : null;
    }

    public static void addWindowFlags(Object value1, int value2) {
        if (GameRestoreHelper.gateValue() > 0) {
            return;
        }
        ((Window) value1).addFlags(value2);
    }

    public static void applyEditor(Object value) {
        if (CastHelper.gateValue() <= 0) {
            return;
        }
        ((SharedPreferences.Editor) value).apply();
    }

    public static String emptyStringOrNull() {
        return CastHelper.gateValue() > 0 ? "" : null;
    }

    public static View getDecorViewSafe(Object value) {
        return gateValue() > 0 ? ((Window) value).getDecorView() : null;
    }

    public static Object invokeMethod(Object value1, Object value2, Object value3) throws IllegalAccessException, InvocationTargetException {
        // value3 must be an Object[] or null, and a null array is treated as no arguments. An
        // exception thrown by the target reaches the caller wrapped in InvocationTargetException.
        return CastHelper.gateValue() >= 0 ? ((Method) value1).invoke(value2, (Object[]) value3) : null;
    }

    public static boolean sendDelayedMessage(Object value1, int value2, long value3) {
        // False can mean either that the guard blocked the call or that the Handler's looper is
        // exiting.
        return HexStringDecoder.gateValue() < 0 ? ((Handler) value1).sendEmptyMessageDelayed(value2, value3) : false;
    }

    public static Intent setIntentAction(Object value1, Object value2) {
        return GameRestoreHelper.gateValue() <= 0 ? ((Intent) value1).setAction((String) value2) : null;
    }

    public static SharedPreferences getSharedPrefs(Object value1, Object value2, int value3) {
        return HexStringDecoder.gateValue() < 0 ? ((Context) value1).getSharedPreferences((String) value2, value3) : null;
    }

    public static boolean mkdirSafe(Object value) {
        // mkdir() creates only the last path segment and returns false if the directory already
        // exists or a parent is missing.
        return CastHelper.gateValue() > 0 ? ((File) value).mkdir() : false;
    }

    public static void getRealMetricsSafe(Object value1, Object value2) {
        if (CastHelper.gateValue() <= 0) {
            return;
        }
        ((Display) value1).getRealMetrics((DisplayMetrics) value2);
    }

    public static void setVersionCodeSafe(Object value1, int value2) throws Exception {
        if (GameRestoreHelper.gateValue() <= 0) {
            ((SharedUtil) value1).setVersionCode(value2);
        }
    }

    public static boolean isRestoreFinishSafe(Object value) throws Exception {
        return CastHelper.gateValue() > 0 ? ((RestoreUtil) value).isRestoreFinish() : false;
    }

    public static void tipsFailedSafe(Object value) {
        if (gateValue() <= 0) {
            return;
        }
        ((RestoreUtil) value).tipsFailed();
    }

    public static void createDirSafe(Object value1, Object value2) {
        if (gateValue() <= 0) {
            return;
        }
        ((RestoreUtil) value1).createDir((File) value2);
    }

    public static File getExternalFilesDirSafe(Object value1, Object value2) {
        // getExternalFilesDir can return null when shared storage is unavailable, the same as the
        // gated-off path.
        return GameRestoreHelper.gateValue() <= 0 ? ((Context) value1).getExternalFilesDir((String) value2) : null;
    }

    public static boolean hasSdCardArchiveSafe(Object value) {
        return gateValue() >= 0 ? ((CommonUtil) value).hasSdCardArchive() : false;
    }

    public static String getFilePath(Object value) {
        return HexStringDecoder.gateValue() < 0 ? ((File) value).getPath() : null;
    }

    public static boolean isListEmpty(Object value) {
        return gateValue() > 0 ? ((LinkedList) value).isEmpty() : false;
    }
}
