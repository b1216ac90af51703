/*
 * Static helpers that put an activity's window into full-screen mode, detect a screen notch, and
 * read screen sizes and system properties. Notch detection tries several vendor-specific hooks by
 * reflection and, on Android P and above, the display cutout in the window insets. Each reflective
 * lookup catches its failures, logs them and falls back to false or 0, so a device without a
 * vendor class reports no notch instead of throwing.
 */
package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Window, screen and notch helpers for the restore screen. Every platform call goes through the
 * guarded wrappers of the helper classes.
 */
public class UIUtil {

    // Window.FEATURE_NO_TITLE; must run before any content is added.
    public static void hideTopTitleBar(Activity activity) {
        CastHelper.requestFeature(activity, Window.FEATURE_NO_TITLE);
    }

    public static void hideTopStatusBar(Activity activity) {
        // The same value is passed as both flags and mask, so only the fullscreen bit is switched
        // on and the window's other flags are left as they are.
        RestoreCallDispatcher.setWindowFlags(CastHelper.getWindow(activity),
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideBottomUIMenu(Activity activity) {
        // Hides the navigation and status bars; with immersive sticky, a swipe shows the bars only
        // briefly and they hide again on their own.
        ObjectCastUtil.setSystemUiVisibility(RestoreCallDispatcher.getDecorView(CastHelper.getWindow(activity)),
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    // No title bar, no status bar and no navigation bar; the title bar goes first, before the decor
    // view exists.
    public static void fullShow(Activity activity) {
        CastHelper.hideTitleBar(activity);
        GameRestoreHelper.hideStatusBar(activity);
        CastHelper.hideBottomMenu(activity);
    }

    public static boolean hasNotchAtHuawei(Context context) {
        try {
            // The vendor class is loaded through the context's class loader, so on other devices
            // this throws ClassNotFoundException, which is logged, and the method returns false.
            Class cls = CastHelper.loadClass(ObjectCastUtil.getContextClassLoader(context), "com.huawei.android.util.HwNotchSizeUtil");
            Method method = ObjectCastUtil.getMethod(cls, "hasNotchInScreen", new Class[0]);
            // The method takes no parameters, so a null argument array is passed and the boxed
            // result is unboxed.
            return RestoreCallDispatcher.unboxBoolean(RestoreCallDispatcher.invokeMethod(method, cls, null));
        } catch (ClassNotFoundException e) {
            ObjectCastUtil.printClassNotFound(e);
        } catch (Exception e) {
            ObjectCastUtil.printException(e);
        }
        return false;
    }

    public static boolean hasNotchAtVivo(Context context) {
        try {
            Class cls = CastHelper.loadClass(ObjectCastUtil.getContextClassLoader(context), "android.util.FtFeature");
            Method method = ObjectCastUtil.getMethod(cls, "isFeatureSupport", new Class[]{RestoreCallDispatcher.intClass()});
            // The vendor check takes one int feature argument, and the constant 0x20 is passed as
            // that argument.
            return RestoreCallDispatcher.unboxBoolean(RestoreCallDispatcher.invokeMethod(method, cls, new Object[]{0x20}));
        } catch (ClassNotFoundException e) {
            ObjectCastUtil.printClassNotFound(e);
        } catch (Exception e) {
            ObjectCastUtil.printException(e);
        }
        return false;
    }

    public static boolean hasNotchAtOPPO(Context context) {
        return CastHelper.hasSystemFeature(CastHelper.packageManagerOf(context), "com.oppo.feature.screen.heteromorphism");
    }

    // MIUI sets the system property ro.miui.ui.version.name.
    public static boolean isMiui() {
        try {
            Class cls = GameRestoreHelper.classForName("android.os.SystemProperties");
            Method method = ObjectCastUtil.getMethod(cls, "get", new Class[]{String.class});
            // SystemProperties.get returns an empty string for an unset key, so a non-empty value
            // means the property exists.
            return !ObjectCastUtil.isEmptyText(RestoreCallDispatcher.invokeMethod(method, cls, new Object[]{"ro.miui.ui.version.name"}));
        } catch (Exception e) {
            ObjectCastUtil.printException(e);
        }
        return false;
    }

    // Android P and above report a notch as a display cutout in the decor view's window insets.
    public static boolean isAndroidPHasNotch(Activity activity) {
        if (GameRestoreHelper.getSdkInt() < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = CastHelper.rootWindowInsets(RestoreCallDispatcher.getDecorView(CastHelper.getWindow(activity)));
        // Before the decor view is attached, its root insets are null, and the method then reports
        // no notch.
        return insets != null && GameRestoreHelper.getDisplayCutout(insets) != null;
    }

    public static boolean hasNotchScreen(Activity activity) {
        // The checks short-circuit from left to right. The MIUI notch property is read through
        // getInt-style lookup, where 0 (also the failure value) means no notch, so only a value of
        // 1 counts.
        return (CastHelper.isMiuiRom() && GameRestoreHelper.getIntValue("ro.miui.notch", activity) == 1)
                || CastHelper.hasNotch(activity) || RestoreCallDispatcher.isOppoNotch(activity)
                || ObjectCastUtil.hasNotchVivo(activity) || ObjectCastUtil.isAndroidPNotch(activity);
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = CastHelper.resourcesOf(context);
        // A returned id of 0 means the platform has no status_bar_height dimension, and the method
        // then returns 0 rather than reading resources.
        int id = GameRestoreHelper.getResourceId(resources, "status_bar_height", "dimen", "android");
        return id > 0 ? ObjectCastUtil.getDimensionPixelSize(resources, id) : 0;
    }

    // Height of the whole display, system bars included.
    public static int getRealHeight(Context context) {
        // The metrics are filled in place by the display; the real metrics cover the whole panel,
        // unlike the resource-based height below.
        DisplayMetrics metrics = new DisplayMetrics();
        RestoreCallDispatcher.getRealMetrics(CastHelper.defaultDisplay(
                GameRestoreHelper.getSystemService(context, Context.WINDOW_SERVICE)), metrics);
        return ObjectCastUtil.getHeightPixels(metrics);
    }

    public static int getScreenHeightInPx(Context context) {
        // Resource display metrics describe the area available to the app, so this height can be
        // smaller than getRealHeight when system bars take space.
        return ObjectCastUtil.getHeightPixels(GameRestoreHelper.getDisplayMetrics(CastHelper.resourcesOf(context)));
    }

    public static int px2dip(Context context, float pxValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest dip. For example,
        // 76 px at density 1.5 gives 50.67 + 0.5 = 51.17, which becomes 51.
        return (int) (pxValue / CastHelper.getDensity(GameRestoreHelper.getDisplayMetrics(CastHelper.resourcesOf(context))) + 0.5f);
    }

    // Reads an int system property (android.os.SystemProperties.getInt), 0 when it cannot be read.
    public static int getInt(String key, Activity activity) {
        try {
            Class cls = CastHelper.loadClass(ObjectCastUtil.getActivityClassLoader(activity), "android.os.SystemProperties");
            Method method = ObjectCastUtil.getMethod(cls, "getInt", new Class[]{String.class, RestoreCallDispatcher.intClass()});
            // Passes 0 as the default, so an unset key and any caught reflection failure both give
            // 0.
            return ObjectCastUtil.intValue(RestoreCallDispatcher.invokeMethod(method, cls, new Object[]{key, 0}));
        } catch (ClassNotFoundException e) {
            ObjectCastUtil.printClassNotFound(e);
        } catch (NoSuchMethodException e) {
            GameRestoreHelper.printNoSuchMethod(e);
        } catch (IllegalAccessException e) {
            CastHelper.printStack(e);
        } catch (IllegalArgumentException e) {
            RestoreCallDispatcher.printIllegalArgument(e);
        } catch (InvocationTargetException e) {
            RestoreCallDispatcher.printInvocationTrace(e);
        }
        return 0;
    }

    // One of the code's hex-string readers.
    public static String getKllkDecryptString(String value) {
        // The conversion is entirely delegated, and the value is passed through unchanged.
        return RestoreCallDispatcher.decodeHexXor(value);
    }
}
