/*
 * Wraps Android, stream, collection and SDK calls in static helpers that take Object arguments,
 * cast them to the concrete type and make the call only when a gate value has the wanted sign. The
 * gates come from this class's gateValue() or the gateValue() of RestoreCallDispatcher,
 * HexStringDecoder or ObjectCastUtil, and each wrapper checks a different comparison (>0, >=0, <0
 * or <=0). When the gate is closed, the argument is never touched and the wrapper returns a
 * default: null, 0, 0f or false. The class also holds two string decoders and keeps no shared
 * state apart from the public seed field.
 */
package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The methods need no instance; all of them are static and are called as
 * GameRestoreHelper.xxx(...).
 */
public class GameRestoreHelper {

    
    /**
     * This seed is public and mutable, but gateValue() here reads RestoreCallDispatcher.seed, not
     * this field.
     */
    public static int seed = 367;

    
    /**
     * Each output char is the input short XORed with key, read from codes[offset] onward; for
     * example, code 100 with key 3 gives char 103. If offset + length runs past the array, an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static String decodeChars(short[] codes, int offset, int length, int key) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (codes[offset + i] ^ key);
        }
        return new String(result);
    }
    
    
    /**
     * The && short-circuits, so the Handler cast and the send happen only when the gate is below
     * zero, and otherwise the result is false.
     */
    public static boolean sendHandlerMessage(Object handler, int what) {
        return gateValue() < 0 && ((Handler) handler).sendEmptyMessage(what);
    }
    
    public static void hideStatusBar(Object activity) {
        if (RestoreCallDispatcher.gateValue() > 0) {
            UIUtil.hideTopStatusBar((Activity) activity);
        }
    }

    
    public static String builderToString(Object builder) {
        return gateValue() < 0 ? ((StringBuilder) builder).toString() : null;
    }

    
    /**
     * HexStringDecoder.gateValue() is 162 ^ ObjectCastUtil.seed, so this wrapper opens or closes
     * with that seed.
     */
    public static String getSdCardDir(Object commonUtil) {
        return HexStringDecoder.gateValue() <= 0 ? ((CommonUtil) commonUtil).getDirSelfSdCard() : null;
    }
    
    public static ViewParent getViewParent(Object view) {
        return HexStringDecoder.gateValue() < 0 ? ((View) view).getParent() : null;
    }
    
    public static void flushStream(Object stream) throws IOException {
        if (RestoreCallDispatcher.gateValue() > 0) {
            ((FileOutputStream) stream).flush();
        }
    }

    
    /**
     * A closed gate gives a null stream rather than an exception, so callers must check for null
     * before reading.
     */
    public static InputStream openAsset(Object assets, Object name) throws IOException {
        return RestoreCallDispatcher.gateValue() > 0 ? ((AssetManager) assets).open((String) name) : null;
    }

    
    public static void printLine(Object stream, Object line) {
        if (ObjectCastUtil.gateValue() >= 0) {
            ((PrintStream) stream).println((String) line);
        }
    }

    // Prints one log line as "tag: text" to the stream that ObjectCastUtil.getSystemOut() gives.
    public static void log(Object tag, Object text) {
        printLine(ObjectCastUtil.getSystemOut(), tag + ": " + text);
    }

    
    public static float getStatusBarHeight(Object context) {
        return HexStringDecoder.gateValue() <= 0 ? UIUtil.getStatusBarHeight((Context) context) : 0f;
    }

    
    /**
     * A closed gate returns null instead of an iterator, so a caller that loops over the result
     * needs a null check first.
     */
    public static Iterator linkedListIterator(Object linkedList) {
        return HexStringDecoder.gateValue() < 0 ? ((LinkedList) linkedList).iterator() : null;
    }

    
    public static boolean hasArchive(Object commonUtil) {
        return ObjectCastUtil.gateValue() >= 0 && ((CommonUtil) commonUtil).hasUserArchive();
    }

    public static String getResourcePath(Object context) {
        return RestoreCallDispatcher.gateValue() >= 0 ? ((Context) context).getPackageResourcePath() : null;
    }

    public static void startThread(Object thread) {
        if (RestoreCallDispatcher.gateValue() >= 0) {
            ((Thread) thread).start();
        }
    }

    
    public static Boolean boxBoolean(boolean b) {
        return HexStringDecoder.gateValue() < 0 ? Boolean.valueOf(b) : null;
    }

    
    /**
     * A closed gate returns 0 without touching the stream, and callers cannot tell this apart from
     * a stream that has no bytes ready.
     */
    public static int availableBytes(Object inputStream) throws IOException {
        return ObjectCastUtil.gateValue() > 0 ? ((InputStream) inputStream).available() : 0;
    }

    
    public static boolean addToList(Object linkedList, Object value) {
        // The LinkedList accepts duplicates and null, so an open gate always appends and returns
        // true, while a closed gate returns false without adding.
        return HexStringDecoder.gateValue() < 0 ? ((LinkedList) linkedList).add(value) : false;
    }
    
    /**
     * Resources.getIdentifier returns 0 when nothing matches, so 0 can mean either "not found" or
     * "gate closed".
     */
    public static int getResourceId(Object resources, Object name, Object type, Object defPackage) {
        return HexStringDecoder.gateValue() <= 0 ? ((Resources) resources).getIdentifier(((String) name),
                ((String) type),
                ((String) defPackage)) : 0;
    }

    
    public static void printNoSuchMethod(Object exception) {
        if (gateValue() <= 0) {
            ((NoSuchMethodException) exception).printStackTrace();
        }
    }
    
    public static boolean isVirtualEnv(Object permissionsUtil) {
        return HexStringDecoder.gateValue() <= 0 ? ((PermissionsUtil) permissionsUtil).isVirtualEnvironment() : false;
    }

    
    public static Object getSystemService(Object context, Object name) {
        return RestoreCallDispatcher.gateValue() >= 0 ? ((Context) context).getSystemService((String) name) : null;
    }

    
    public static boolean doRestore(Object restoreUtil) {
        return ObjectCastUtil.gateValue() >= 0 && ((RestoreUtil) restoreUtil).doRestore();
    }


    
    public static void closeStream(Object outputStream) throws IOException {
        if (RestoreCallDispatcher.gateValue() > 0) {
            ((FileOutputStream) outputStream).close();
        }
    }

    
    /**
     * When the gate is closed the reported SDK level is 0, so every API-level comparison made on
     * it acts as if the device were below all levels.
     */
    public static int getSdkInt() {
        return gateValue() <= 0 ? Build.VERSION.SDK_INT : 0;
    }

    
    /**
     * The real read returns -1 at end of stream, while a closed gate returns 0 and fills nothing
     * in buffer.
     */
    public static int readBytes(Object inputStream, final Object buffer) throws IOException {
        return gateValue() < 0 ? ((InputStream) inputStream).read((byte[]) buffer) : 0;
    }

    
    /**
     * No gate and no null check: a null value throws NullPointerException.
     */
    public static int hashCodeOf(final Object value) {
        return value.hashCode();
    }

    
    public static void requestLayout(Object view) {
        if (gateValue() < 0) {
            ((View) view).requestLayout();
        }
    }

    public static void tipsPermission(Object restoreUtil) {
        if (gateValue() <= 0) {
            ((RestoreUtil) restoreUtil).tipsPermission();
        }
    }

    
    public static Class classForName(Object clsName) throws ClassNotFoundException {
        return RestoreCallDispatcher.gateValue() > 0 ? Class.forName((String) clsName) : null;
    }

    
    public static int getIntValue(Object varName, Object activity) {
        return HexStringDecoder.gateValue() <= 0 ? UIUtil.getInt((String) varName, (Activity) activity) : 0;
    }

    
    public static void showToast(Object toast) {
        if (HexStringDecoder.gateValue() < 0) {
            ((Toast) toast).show();
        }
    }
    
    public static void startActivity(Object commonUtil, Object className) throws Exception {
        if (gateValue() <= 0) {
            (((CommonUtil) commonUtil)).startActivity((String) className);
        }
    }
    
    public static void showDialog(Object progressDialog) {
        if (ObjectCastUtil.gateValue() > 0) {
            ((ProgressDialog) progressDialog).show();
        }
    }
    
    
    public static DisplayCutout getDisplayCutout(Object windowInsets) {
        return RestoreCallDispatcher.gateValue() > 0 ? ((WindowInsets) windowInsets).getDisplayCutout() : null;
    }

    public static boolean stringEquals(Object str, Object other) {
        return gateValue() <= 0 ? ((String) str).equals(other) : false;
    }
    
    public static boolean isTargetStartCount(Object restoreUtil) throws Exception {
        return ObjectCastUtil.gateValue() > 0 ? ((RestoreUtil) restoreUtil).isTargetStartCount() : false;
    }

    /**
     * Intent.setFlags returns the same Intent, so an open gate hands back the argument itself with
     * its flags replaced, not OR-ed in.
     */
    public static Intent setFlags(Object intent, int value) {
        return ObjectCastUtil.gateValue() > 0 ? ((Intent) intent).setFlags(value) : null;
    }

    
    public static DisplayMetrics getDisplayMetrics(Object resources) {
        return gateValue() <= 0 ? ((Resources) resources).getDisplayMetrics() : null;
    }

    
    public static boolean checkPermission(Object permissionsUtil, boolean hasArchive) {
        return gateValue() <= 0 ? ((PermissionsUtil) permissionsUtil).check(hasArchive) : false;
    }

    public static int getBundleInt(Object bundle, Object name) {
        return HexStringDecoder.gateValue() <= 0 ? ((Bundle) bundle).getInt((String) name) : 0;
    }

    public static AssetManager getAssets(Object activity) {
        return ObjectCastUtil.gateValue() > 0 ? ((RestoreActivity) activity).getAssets() : null;
    }

    public static ApplicationInfo getAppInfo(Object packageManager, Object pkgName, int flags) throws PackageManager.NameNotFoundException {
        return HexStringDecoder.gateValue() <= 0 ? ((PackageManager) packageManager).getApplicationInfo(((String) pkgName),
                flags) : null;
    }
    
    
    /**
     * Parses input as pairs of hex digits, XORs each byte with a key made of random digits and
     * builds a String from the result. Because the key is drawn anew on every call, two calls on
     * the same input do not give the same output.
     */
    public static String decodeScrambled(final String input) {
        final int keyLen = 15;
        String hexStr = "";  // "0123456789abcde"
        String keyDigits = ""; // random digits, new on every call
        for (int i = 0; i < keyLen; i++) {
            hexStr += Integer.toHexString(i);
            // Each step appends the decimal text of digit ^ i, which can be one or two characters;
            // for example, digit 3 at i = 12 gives "15", so the key string is 15 or more
            // characters long.
            keyDigits += (int) (Math.random() * 10) ^ i;
        }
        // Input must have even length, because charAt(i + 1) throws
        // StringIndexOutOfBoundsException on a trailing odd character.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length() / 2);
        for (int i = 0; i < input.length(); i += 2) {
            // High nibble first: the pair "1a" gives (1 << 4) | 10 = 26, and
            // ByteArrayOutputStream.write keeps only the low 8 bits.
            bos.write((hexStr.indexOf(input.charAt(i)) << 4) |
                    hexStr.indexOf(input.charAt(i + 1)));
        }
        byte[] buff = bos.toByteArray();
        int len = buff.length;
        int keyLen1 = keyDigits.length();
        for (int i = 0; i < len; i++) {
            // The XOR uses the char code of each key digit and cycles through the key by i %
            // keyLen1.
            buff[i] ^= keyDigits.charAt(i % keyLen1);
        }
        // Never ends once the decoded data is longer than one byte.
        for (int index = 0; index < buff.length; index = "".length() + 1) {
        }
        // The String(byte[]) constructor decodes the bytes with the platform default charset.
        return new String(buff);
    }
    
    public static boolean getRestoreFlag(Object sharedUtil) throws Exception {
        return gateValue() < 0 ? ((SharedUtil) sharedUtil).getRestoreFlag() : false;
    }

    
    // Opaque gate value; the guarded calls in this class depend on its sign.
    public static int gateValue() {
        // The gate depends only on RestoreCallDispatcher.seed, so the same seed always opens or closes the
        // same set of wrappers.
        return 479 ^ RestoreCallDispatcher.seed;
    }

    
    public static void addStartCount(Object restoreUtil) throws Exception {
        if (RestoreCallDispatcher.gateValue() > 0) {
            ((RestoreUtil) restoreUtil).addStartCount();
        }
    }
    
    /**
     * The call is skipped entirely unless HexStringDecoder's gate is below zero; when it is
     * skipped, no exception comes from SharedUtil and the stored count stays as it was.
     */
    public static void setStartCount(Object sharedUtil, int startCount) throws Exception {
        if (HexStringDecoder.gateValue() < 0) {
            ((SharedUtil) sharedUtil).setStartCount(startCount);
        }
    }
}
