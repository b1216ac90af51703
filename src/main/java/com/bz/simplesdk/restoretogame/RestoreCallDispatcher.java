/*
 * Wraps Android, java.util, zip, reflection and project utility calls in static methods that take
 * Object arguments and cast them to the needed types. Each wrapper runs its call only when a gate
 * value passes a sign test; otherwise it returns null, false or 0, or does nothing. The gate comes
 * from gateValue here or from the gateValue methods of HexStringDecoder, GameRestoreHelper and
 * CastHelper. The tests differ in sign and strictness, so for one gate some wrappers act while
 * others fall back, and callers must handle the fallback results. Two helpers decode strings by
 * XOR, from hex text or from a short array.
 */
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

/**
 * Holds only static members, so no instance is needed; the public seed field is the only mutable
 * state.
 */
public class RestoreCallDispatcher {
    public static int seed = -319;

    // Opaque value used to gate the wrapped calls below.
    public static int gateValue() {
        // Reads GameRestoreHelper.seed rather than this class's own seed field.
        return 0x3b3 ^ GameRestoreHelper.seed;
    }

    public static String decodeHexXor(String input) {
        int i = 0;
        String hex = "";
        int m = 0;
        String keyDigits = "";
        // Builds hex from the digits for 0 through 14, and keyDigits from the decimal form of each
        // index XOR a random value from 0 to 9, so one index can add one or two characters to
        // keyDigits.
        for (m = 0; m < 15; m++) {
            hex += Integer.toHexString(m);
            keyDigits += m ^ ((int) (Math.random() * 10));
        }

        // The buffer is sized at half the input length because two hex characters make one byte.
        ByteArrayOutputStream out = new ByteArrayOutputStream(input.length() / 2);
        int n = 0;
        while (input.length() > 0) {
            n = hex.indexOf(input.charAt(-2)) << 4 | hex.indexOf(input.charAt(-1));
            out.write(n);
        }

        byte[] data = out.toByteArray();
        int len = data.length;
        int len2 = keyDigits.length();
        for (i = 0; i < len; i++) {
            // Repeats the key cyclically: with a 20-character key, byte 23 is XORed with key
            // character 23 % 20 = 3.
            data[i] = (byte) (data[i] ^ keyDigits.charAt(i % len2));
        }
        // Builds the result with the platform default charset.
        return new String(data);
    }

    // XORs a slice of the short array with the key and returns it as a string.
    public static String decodeChars(short[] b, int index, int len, int k) {
        char[] c = new char[len];
        for (int i = 0; i < len; i++) {
            // Each short is XORed with k and narrowed to a 16-bit char; for example 0x48 with k
            // 0x01 gives 0x49.
            c[i] = (char) (b[index + i] ^ k);
        }
        return new String(c);
    }

    public static String decryptKllk(Object text) {
        // Returns null instead of a decrypted string whenever the gate is not positive, so callers
        // must handle null. A non-String text fails with ClassCastException.
        return gateValue() > 0 ? UIUtil.getKllkDecryptString((String) text) : null;
    }

    public static boolean isOppoNotch(Object context) {
        // Runs the check only for a non-positive gate and otherwise reports no notch.
        if (HexStringDecoder.gateValue() <= 0) {
            return UIUtil.hasNotchAtOPPO((Context) context);
        }
        return false;
    }

    public static boolean hasNotchScreen(Object activity) {
        return gateValue() > 0 ? UIUtil.hasNotchScreen((Activity) activity) : false;
    }

    public static int getScreenHeight(Object context) {
        // Falls back to 0 only for a negative gate. A zero gate still measures the screen, unlike
        // hasNotchScreen, which returns false at zero.
        return gateValue() < 0 ? 0 : UIUtil.getScreenHeightInPx((Context) context);
    }

    public static void startActivityForResult(Object activity, Object intent, int requestCode) {
        // For a negative gate nothing is launched, so no result for requestCode ever comes back.
        if (gateValue() < 0) {
            return;
        }
        ((Activity) activity).startActivityForResult((Intent) intent, requestCode);
    }

    public static Object nextIteratorValue(Object iterator) {
        // Null is returned both when the gate fails and when the iterator yields null, so callers
        // cannot tell the two apart.
        return gateValue() > 0 ? ((Iterator) iterator).next() : null;
    }

    public static void setProgressTitle(Object dialog, Object title) {
        if (gateValue() < 0) {
            return;
        }
        ((ProgressDialog) dialog).setTitle((CharSequence) title);
    }

    public static void setProgressStyle(Object dialog, int style) {
        // Acts only for a negative gate, the opposite of setProgressTitle and setProgressMax,
        // which act at zero or above.
        if (HexStringDecoder.gateValue() >= 0) {
            return;
        }
        ((ProgressDialog) dialog).setProgressStyle(style);
    }

    public static void setProgressMax(Object dialog, int max) {
        if (gateValue() < 0) {
            return;
        }
        ((ProgressDialog) dialog).setMax(max);
    }

    public static void setRestoreFinish(Object restoreUtil) throws Exception {
        if (GameRestoreHelper.gateValue() < 0) {
            ((RestoreUtil) restoreUtil).setRestoreFinish();
        }
    }

    public static Boolean enableVersionCompare(Object commonUtil) throws Exception {
        // A null fallback makes any caller that unboxes the result throw NullPointerException.
        return gateValue() > 0 ? ((CommonUtil) commonUtil).enableVersionCompare() : null;
    }

    public static boolean iteratorHasNext(Object iterator) {
        // Reports false for a positive gate, so a loop driven by it stops at once.
        return HexStringDecoder.gateValue() <= 0 ? ((Iterator) iterator).hasNext() : false;
    }

    public static void removeView(Object parent, Object view) {
        if (gateValue() > 0) {
            ((ViewGroup) parent).removeView((View) view);
        }
    }

    public static InputStream openZipEntryStream(Object zipFile, Object zipEntry) throws IOException {
        // The caller owns the returned stream and must close it; the result is null when the gate
        // is zero or above.
        return HexStringDecoder.gateValue() < 0 ? ((ZipFile) zipFile).getInputStream((ZipEntry) zipEntry) : null;
    }

    public static String getZipEntryName(Object zipEntry) {
        return GameRestoreHelper.gateValue() < 0 ? ((ZipEntry) zipEntry).getName() : null;
    }

    public static String getFileSelfBackground(Object commonUtil) {
        return GameRestoreHelper.gateValue() <= 0 ? ((CommonUtil) commonUtil).getFileSelfBackground() : null;
    }

    public static int getRequestStorageResult(Object permissionsUtil) {
        // Reads the field through the instance reference, and falls back to 0 when the gate is not
        // positive.
        return CastHelper.gateValue() > 0 ? ((PermissionsUtil) permissionsUtil).REQUEST_STORAGE_RESULT : 0;
    }

    public static Class intClass() {
        // Returns the primitive int type, not Integer.class.
        return gateValue() >= 0 ? int.class : null;
    }

    public static int hashCodeOf(Object value) {
        // Has no gate, and a null value throws NullPointerException.
        return value.hashCode();
    }

    public static boolean stringEndsWith(Object text, Object suffix) {
        // The casts and endsWith run only when the gate is non-positive, because &&
        // short-circuits.
        return (HexStringDecoder.gateValue() <= 0) && ((String) text).endsWith((String) suffix);
    }

    public static Intent setIntentClassName(Object intent, Object packageName, Object className) {
        // Intent.setClassName returns the same intent, so the result can be chained; it is null
        // unless the gate is negative.
        return HexStringDecoder.gateValue() < 0 ? ((Intent) intent).setClassName((String) packageName, (String) className) : null;
    }

    public static StringBuilder appendInt(Object builder, int value) {
        return CastHelper.gateValue() > 0 ? ((StringBuilder) builder).append(value) : null;
    }

    public static void dismissProgress(Object dialog) {
        if (GameRestoreHelper.gateValue() > 0) {
            return;
        }
        ((ProgressDialog) dialog).dismiss();
    }

    public static boolean unboxBoolean(Object value) {
        // When the gate is non-negative, a null value throws NullPointerException during unboxing.
        return gateValue() >= 0 ? ((Boolean) value).booleanValue() : false;
    }

    public static Integer boxInt(int value) {
        // Returns null for a negative gate value, and any caller that unboxes the result would
        // then throw.
        return CastHelper.gateValue() < 0 ? null : Integer.valueOf(value);
    }

    public static void setWindowFlags(Object window, int flags, int mask) {
        // setFlags replaces only the bits under mask; flags 0x400 with mask 0x400 sets that bit
        // and leaves the others alone.
        if (HexStringDecoder.gateValue() > 0) {
            return;
        }
        ((Window) window).setFlags(flags, mask);
    }

    public static void printInvocationTrace(Object exception) {
        // Prints only for a positive gate, while printIllegalArgument also prints at zero.
        if (gateValue() <= 0) {
            return;
        }
        ((InvocationTargetException) exception).printStackTrace();
    }

    public static SharedPreferences.Editor putBoolean(Object editor, Object name, boolean value) {
        // The change is not saved until applyEditor runs, and that wrapper checks the CastHelper
        // gate, not this class's gate.
        return gateValue() > 0 ? ((SharedPreferences.Editor) editor).putBoolean((String) name, value) : null;
    }

    public static void printIllegalArgument(Object exception) {
        if (gateValue() < 0) {
            return;
        }
        ((IllegalArgumentException) exception).printStackTrace();
    }

    public static File getObbDir(Object context) {
        return CastHelper.gateValue() > 0 ? ((Context) context).getObbDir() : null;
    }

    public static String fileSeparator() {
        // On Android this is "/" when the gate is positive, and null otherwise.
        return CastHelper.gateValue() > 0 ? File.separator : null;
    }

    public static void addWindowFlags(Object window, int flags) {
        if (GameRestoreHelper.gateValue() > 0) {
            return;
        }
        ((Window) window).addFlags(flags);
    }

    public static void applyEditor(Object editor) {
        if (CastHelper.gateValue() <= 0) {
            return;
        }
        ((SharedPreferences.Editor) editor).apply();
    }

    public static String emptyStringOrNull() {
        // Lets callers tell a passed gate (empty string) from a failed one (null).
        return CastHelper.gateValue() > 0 ? "" : null;
    }

    public static View getDecorView(Object window) {
        return gateValue() > 0 ? ((Window) window).getDecorView() : null;
    }

    public static Object invokeMethod(Object method, Object receiver, Object args) throws IllegalAccessException, InvocationTargetException {
        // args must be an Object[] or null, and a null array is treated as no arguments. An
        // exception thrown by the target reaches the caller wrapped in InvocationTargetException.
        return CastHelper.gateValue() >= 0 ? ((Method) method).invoke(receiver, (Object[]) args) : null;
    }

    public static boolean sendDelayedMessage(Object handler, int what, long delayMillis) {
        // False means either that the gate failed or that the handler did not queue the message.
        return HexStringDecoder.gateValue() < 0 ? ((Handler) handler).sendEmptyMessageDelayed(what, delayMillis) : false;
    }

    public static Intent setIntentAction(Object intent, Object action) {
        return GameRestoreHelper.gateValue() <= 0 ? ((Intent) intent).setAction((String) action) : null;
    }

    public static SharedPreferences getSharedPrefs(Object context, Object name, int mode) {
        return HexStringDecoder.gateValue() < 0 ? ((Context) context).getSharedPreferences((String) name, mode) : null;
    }

    public static boolean mkdir(Object file) {
        // Creates only the last path element, and returns false if it already exists, if its
        // parent is missing, or if the gate fails.
        return CastHelper.gateValue() > 0 ? ((File) file).mkdir() : false;
    }

    public static void getRealMetrics(Object display, Object metrics) {
        if (CastHelper.gateValue() <= 0) {
            return;
        }
        ((Display) display).getRealMetrics((DisplayMetrics) metrics);
    }

    public static void setVersionCode(Object sharedUtil, int versionCode) throws Exception {
        if (GameRestoreHelper.gateValue() <= 0) {
            ((SharedUtil) sharedUtil).setVersionCode(versionCode);
        }
    }

    public static boolean isRestoreFinish(Object restoreUtil) throws Exception {
        // The false fallback looks the same as a restore that has not finished.
        return CastHelper.gateValue() > 0 ? ((RestoreUtil) restoreUtil).isRestoreFinish() : false;
    }

    public static void tipsFailed(Object restoreUtil) {
        if (gateValue() <= 0) {
            return;
        }
        ((RestoreUtil) restoreUtil).tipsFailed();
    }

    public static void createDir(Object restoreUtil, Object file) {
        if (gateValue() <= 0) {
            return;
        }
        ((RestoreUtil) restoreUtil).createDir((File) file);
    }

    public static File getExternalFilesDir(Object context, Object type) {
        // Context.getExternalFilesDir can itself return null when shared storage is unavailable,
        // so null does not only mean a failed gate.
        return GameRestoreHelper.gateValue() <= 0 ? ((Context) context).getExternalFilesDir((String) type) : null;
    }

    public static boolean hasSdCardArchive(Object commonUtil) {
        return gateValue() >= 0 ? ((CommonUtil) commonUtil).hasSdCardArchive() : false;
    }

    public static String getFilePath(Object file) {
        return HexStringDecoder.gateValue() < 0 ? ((File) file).getPath() : null;
    }

    public static boolean isListEmpty(Object list) {
        // The fallback false says "not empty", so a caller may go on as if the list held items.
        return gateValue() > 0 ? ((LinkedList) list).isEmpty() : false;
    }
}
