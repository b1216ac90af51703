/*
 * Requests and checks storage access, and tests whether the app runs inside one of a set of
 * virtual environments. Every permission name, path fragment, intent action and log label is
 * decoded at run time from slices of one shared short table. The constructor fills the
 * path-fragment list and, by SDK level, picks which permission array `check` and `request` use. On
 * API 30 and above, passing true to `check` or `request` switches them to the all-files route:
 * `check` reads the all-files grant and `request` calls `jumpSettingsAction`, which opens a
 * settings page for this package and falls back to a second page if the first fails. Each stored
 * field is read through a static accessor that returns it, or null or a default, depending on a
 * gate value.
 */
package com.bz.simplesdk.restoretogame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.Iterator;
import java.util.LinkedList;

// 存储权限工具类
public class PermissionsUtil {
    /**
     * Each decode call reads one slice as (offset, length, key), and the slices sit end to end:
     * 0+40=40, 40+41=81, 81+36=117, up to 456+45=501. Changing the length of one string therefore
     * shifts the offset of every later slice.
     */
    private static final short[] encodedTable = {789, 794, 784, 774, 795, 797, 784, 858, 772, 785, 774, 793, 797, 775, 775, 797, 795, 794, 858, 806, 817, 821, 816, 811, 817, 812, 800, 817, 806, 826, 821, 824, 811, 807, 800, 827, 806, 821, 819, 817, 995, 1004, 998, 1008, 1005, 1003, 998, 940, 1010, 999, 1008, 1007, 1003, 1009, 1009, 1003, 1005, 1004, 940, 981, 976, 971, 982, 967, 989, 967, 986, 982, 967, 976, 972, 963, 974, 989, 977, 982, 973, 976, 963, 965, 967, 1479, 1480, 1474, 1492, 1481, 1487, 1474, 1416, 1494, 1475, 1492, 1483, 1487, 1493, 1493, 1487, 1481, 1480, 1416, 1524, 1507, 1511, 1506, 1529, 1515, 1507, 1506, 1519, 1511, 1529, 1519, 1515, 1511, 1505, 1507, 1525, 3182, 3169, 3179, 3197, 3168, 3174, 3179, 3105, 3199, 3178, 3197, 3170, 3174, 3196, 3196, 3174, 3168, 3169, 3105, 3165, 3146, 3150, 3147, 3152, 3138, 3146, 3147, 3142, 3150, 3152, 3161, 3142, 3147, 3146, 3136, 2793, 2790, 2796, 2810, 2791, 2785, 2796, 2726, 2808, 2797, 2810, 2789, 2785, 2811, 2811, 2785, 2791, 2790, 2726, 2778, 2765, 2761, 2764, 2775, 2757, 2765, 2764, 2753, 2761, 2775, 2761, 2781, 2764, 2753, 2759, 1792, 1804, 1806, 1869, 1808, 1803, 1794, 1805, 1812, 1794, 1805, 1869, 1813, 1802, 1809, 1815, 1814, 1794, 1807, 297, 293, 295, 356, 313, 290, 299, 292, 317, 299, 292, 356, 304, 290, 319, 313, 290, 293, 319, 890, 886, 884, 823, 876, 873, 894, 888, 893, 888, 877, 888, 823, 876, 873, 814, 814, 811, 810, 1799, 1803, 1801, 1866, 1809, 1812, 1795, 1797, 1792, 1797, 1808, 1797, 1866, 1822, 1804, 1809, 1815, 1804, 1803, 1809, 689, 701, 703, 764, 679, 674, 693, 691, 694, 691, 678, 691, 764, 688, 680, 676, 699, 672, 678, 679, 691, 702, 1521, 1533, 1535, 1468, 1505, 1533, 1505, 1533, 1535, 1533, 1526, 1468, 1524, 1504, 1527, 1527, 1525, 1523, 1535, 1527, 526, 514, 512, 579, 542, 514, 542, 514, 512, 514, 521, 579, 535, 517, 536, 542, 517, 514, 536, 1824, 1836, 1838, 1901, 1840, 1836, 1840, 1836, 1838, 1836, 1831, 1901, 1840, 1843, 1826, 1824, 1830, -31998, 20923, 2182, 2204, -25577, 29312, 1108, 1102, 27384, 26077, -25947, 23342, 22880, 21136, 31129, 30270, 25979, -27544, 514, 536, 27202, 25959, 20522, 25219, 30641, -30347, 26049, -27438, 674, 696, 674, 754, 743, 752, 751, 747, 753, 753, 747, 749, 748, 674, 703, 674, 3163, 3081, 3102, 3087, 3163, 3142, 3163, 2277, 2292, 2294, 2302, 2292, 2290, 2288, 2223, 3138, 3149, 3143, 3153, 3148, 3146, 3143, 3085, 3152, 3142, 3159, 3159, 3146, 3149, 3140, 3152, 3085, 3182, 3170, 3181, 3170, 3172, 3174, 3196, 3170, 3187, 3187, 3196, 3170, 3183, 3183, 3196, 3173, 3178, 3183, 3174, 3184, 3196, 3170, 3168, 3168, 3174, 3184, 3184, 3196, 3187, 3174, 3185, 3182, 3178, 3184, 3184, 3178, 3180, 3181, 624, 639, 629, 611, 638, 632, 629, 575, 610, 628, 613, 613, 632, 639, 630, 610, 575, 592, 577, 577, 605, 600, 594, 592, 581, 600, 606, 607, 590, 597, 596, 581, 592, 600, 605, 578, 590, 578, 596, 581, 581, 600, 607, 598, 578};
    /**
     * Both request codes are public and not final, and 10086 and 10087 differ, so a result handler
     * can tell the permission dialog from the settings page.
     */
    public int REQUEST_STORAGE_RESULT = 10086;
    public int REQUEST_SETTINGS_ACTION = 10087;
    /**
     * Two names, from slices 0..39 and 40..80; `hasExternalStorageManager` and pre-API-33
     * construction use this pair.
     */
    private final String[] readAndWritePermissions = {RestoreCallDispatcher.decodeChars(getEncodedTable(), 0, 40, 884), CastHelper.xorShortsToString(getEncodedTable(), 40, 41, 898)};
    private final String[] mediaPermissions;
    {
        // The instance initializer runs before the constructor body, so `mediaPermissions` is set
        // before the SDK branch can select it.
        final String decode = CastHelper.xorShortsToString(getEncodedTable(), 81, 36, 1446);
        final String str = CastHelper.xorShortsToString(getEncodedTable(), 117, 35, 3087);
        // Order in the array is slice 152 first, then the slices at 81 and 117, so index 0 is not
        // the first decoded local.
        mediaPermissions = new String[]{RestoreCallDispatcher.decodeChars(getEncodedTable(), 152, 35, 2696), decode, str};
    }
    /**
     * `requestPermissions` casts this to Activity, and `jumpSettingsAction` starts activities for
     * a result from it, so a plain non-Activity Context makes those calls fail.
     */
    private final Context context;
    /**
     * Filled once in the constructor and only read afterwards by `isVirtualEnvironment`; a
     * duplicate entry changes nothing because any single match decides.
     */
    private final LinkedList<String> virtualList = new LinkedList<>();
    /**
     * Null until the constructor's SDK branch runs, and it stays null if the chosen accessor
     * returns null.
     */
    public String[] permissions = null;

    public PermissionsUtil(Context context) {
        this.context = context;

        // The eight fragments come from consecutive slices starting at 187 and ending at 341, with
        // a separate key for each.
        String sw_hz = RestoreCallDispatcher.decodeChars(getEncodedTable(), 187, 19, 1891);
        String sw_zs = CastHelper.xorShortsToString(getEncodedTable(), 206, 19, 330);
        String hz_hz = GameRestoreHelper.decodeChars(getEncodedTable(), 225, 19, 793);
        String hz_zs = GameRestoreHelper.decodeChars(getEncodedTable(), 244, 20, 1892);
        String yyb_hz = CastHelper.xorShortsToString(getEncodedTable(), 264, 22, 722);
        String ssm_hz = GameRestoreHelper.decodeChars(getEncodedTable(), 286, 20, 1426);
        String ssm_zs = GameRestoreHelper.decodeChars(getEncodedTable(), 306, 19, 621);
        String ssm_zs2 = RestoreCallDispatcher.decodeChars(getEncodedTable(), 325, 17, 1859);

        // 添加虚拟环境路径特征
        GameRestoreHelper.addToList(getVirtualList(this), sw_hz);
        // Order of insertion only sets which fragment is tested first, not whether a match is
        // found.
        GameRestoreHelper.addToList(getVirtualList(this), sw_zs);
        GameRestoreHelper.addToList(getVirtualList(this), hz_hz);
        GameRestoreHelper.addToList(getVirtualList(this), hz_zs);
        GameRestoreHelper.addToList(getVirtualList(this), yyb_hz);
        GameRestoreHelper.addToList(getVirtualList(this), ssm_hz);
        GameRestoreHelper.addToList(getVirtualList(this), ssm_zs);
        GameRestoreHelper.addToList(getVirtualList(this), ssm_zs2);

        // Logs a 4-character label followed by the device SDK level.
        GameRestoreHelper.log(ObjectCastUtil.getTag(), GameRestoreHelper.builderToString(RestoreCallDispatcher.appendInt(CastHelper.appendString(new StringBuilder(), RestoreCallDispatcher.decodeChars(getEncodedTable(), 342, 4, 2236)), GameRestoreHelper.getSdkInt())));
        // Logs a second label followed by the app's target SDK version, read from its
        // ApplicationInfo.
        GameRestoreHelper.log(ObjectCastUtil.getTag(), GameRestoreHelper.builderToString(RestoreCallDispatcher.appendInt(CastHelper.appendString(new StringBuilder(), RestoreCallDispatcher.decodeChars(getEncodedTable(), 346, 4, 1134)), CastHelper.getTargetSdkVersion(CastHelper.getAppInfo(context)))));

        // On API 33 and above, where the media permissions exist, the media permission set is requested.
        // Below that, the read/write pair is used. The choice is fixed once, at construction.
        if (GameRestoreHelper.getSdkInt() >= Build.VERSION_CODES.TIRAMISU) {
            // `getMediaPermissions` returns null when its gate is zero, so `permissions` can be
            // left null here even on API 33.
            permissions = getMediaPermissions(this);
        } else {
            permissions = getReadAndWritePermissions(this);
        }
    }

    // 是否 Android 11 及以上
    boolean isAndroidR() {
        // Not used elsewhere in this class; `check`, `request` and `jumpSettingsAction` repeat the
        // same comparison inline.
        return GameRestoreHelper.getSdkInt() >= Build.VERSION_CODES.R;
    }

    // 是否有存储权限
    boolean hasExternalStorageManager() {
        // From API 30 the all-files grant alone decides, and the read/write permissions are not
        // consulted.
        if (GameRestoreHelper.getSdkInt() >= Build.VERSION_CODES.R) {
            return ObjectCastUtil.isExternalStorageManager();
        }

        // Below API 30 both permissions must be granted; the first one that is not returns false,
        // without checking the rest.
        for (String readAndWritePermission : getReadAndWritePermissions(this)) {
            if (checkPermission(getContext(this), readAndWritePermission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    // 判定是否有权限
    public boolean check(boolean checkFullStorage) {
        // The flag only matters from API 30; below that, a true flag still falls through to the
        // per-permission loop.
        if (GameRestoreHelper.getSdkInt() >= Build.VERSION_CODES.R && checkFullStorage) {
            GameRestoreHelper.log(ObjectCastUtil.getTag(), GameRestoreHelper.builderToString(CastHelper.appendBoolean(CastHelper.appendString(new StringBuilder(), RestoreCallDispatcher.decodeChars(getEncodedTable(), 350, 12, 568)), ObjectCastUtil.isExternalStorageManager())));
            return ObjectCastUtil.isExternalStorageManager();
        }

        // Iterates the array from `CastHelper.permissionsOf`; an empty array passes the loop and
        // yields true.
        for (String s : CastHelper.permissionsOf(this)) {
            // Logs each name with its check result before testing it, so `checkPermission` runs
            // twice for each permission.
            GameRestoreHelper.log(ObjectCastUtil.getTag(), GameRestoreHelper.builderToString(RestoreCallDispatcher.appendInt(CastHelper.appendString(CastHelper.appendString(CastHelper.appendString(new StringBuilder(), HexStringDecoder.decodeShorts(getEncodedTable(), 362, 24, 642)), s), CastHelper.xorShortsToString(getEncodedTable(), 386, 7, 3195)), checkPermission(getContext(this), s))));
            if (checkPermission(getContext(this), s) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    // 申请权限
    public void request(boolean fullAccess) {
        // Both routes are asynchronous: the outcome arrives later through the host's result
        // callbacks, not as a return value.
        try {
            if (GameRestoreHelper.getSdkInt() >= Build.VERSION_CODES.R && fullAccess) {
                ObjectCastUtil.jumpSettingsAction(this);
            } else {
                requestPermissions(getContext(this), CastHelper.permissionsOf(this), RestoreCallDispatcher.getRequestStorageResult(this));
            }
        } catch (Exception e) {
            // A failure while printing the first exception is caught and printed in turn, so
            // neither escapes `request`.
            try {
                ObjectCastUtil.printException(e);
            } catch (Exception e1) {
                ObjectCastUtil.printException(e1);
            }
        }
    }

    // 跳转到系统设置页
    public void jumpSettingsAction() {
        // Decoded before the early returns so both intents below can share it.
        String uriPrefix = CastHelper.xorShortsToString(getEncodedTable(), 393, 8, 2197);
        // Does nothing below API 30, in a virtual environment, or when the all-files grant is
        // already held.
        if(GameRestoreHelper.getSdkInt() < Build.VERSION_CODES.R) {
            return;
        }
        if (GameRestoreHelper.isVirtualEnv(this)) {
            return;
        }

        if (ObjectCastUtil.isExternalStorageManager()) { // 如果已经有访问所有文件权限则直接跳过
            return;
        }

        try {
            // The first attempt uses the action from slice 401..455. The data URI is the decoded
            // prefix followed by the package name.
            Intent intent = new Intent(HexStringDecoder.decodeShorts(getEncodedTable(), 401, 55, 3107));
            Uri uri = ObjectCastUtil.parseUri(GameRestoreHelper.builderToString(CastHelper.appendString(CastHelper.appendString(new StringBuilder(), uriPrefix), CastHelper.packageName(getContext(this)))));
            ObjectCastUtil.setIntentData(intent, uri);
            RestoreCallDispatcher.startActivityForResult(getContext(this), intent, ObjectCastUtil.getRequestSettingsAction(this));
        } catch (Exception e) {
            // 首选设置页无法打开时改用备用设置页
            ObjectCastUtil.printException(e);

            // The fallback has no catch of its own, so an exception here propagates; when reached
            // through `request`, that method catches it.
            Intent intent = new Intent();
            RestoreCallDispatcher.setIntentAction(intent,RestoreCallDispatcher.decodeChars(getEncodedTable(), 456, 45, 529));
            Uri uri = ObjectCastUtil.parseUri(GameRestoreHelper.builderToString(CastHelper.appendString(CastHelper.appendString(new StringBuilder(), uriPrefix), CastHelper.packageName(getContext(this)))));
            ObjectCastUtil.setIntentData(intent, uri);
            RestoreCallDispatcher.startActivityForResult(getContext(this), intent, ObjectCastUtil.getRequestSettingsAction(this));
        }

    }

    // 是否是虚拟环境
    public boolean isVirtualEnvironment() {
        try {
            // Path of the application's files directory, which is the text the fragments are
            // matched against.
            String dir = ObjectCastUtil.getAbsolutePath(CastHelper.filesDir(ObjectCastUtil.getApplicationContext(getContext(this))));
            Iterator iterator = GameRestoreHelper.linkedListIterator(getVirtualList(this));
            while (RestoreCallDispatcher.iteratorHasNext(iterator)) {
                String next = (String) RestoreCallDispatcher.nextIteratorValue(iterator);
                // This is a substring test: a fragment that appears anywhere in the directory path
                // counts as a match and returns true at once.
                if(CastHelper.stringContains(dir, next)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            ObjectCastUtil.printException(e);
            // Any failure, including iterating a null list returned by `getVirtualList`, is
            // reported as a virtual environment rather than as a normal one.
            return true;
        }
    }

    /**
     * Each static accessor takes Object and casts it, so passing the wrong type throws
     * ClassCastException instead of failing quietly.
     */
    public static int checkPermission(Object thiz, Object permission) {
        // When the gate is negative, this returns PERMISSION_GRANTED, so every check then
        // passes.
        return RestoreCallDispatcher.gateValue() >= 0 ? ActivityCompat.checkSelfPermission((Context) thiz, (String) permission) : PackageManager.PERMISSION_GRANTED;
    }

    public static LinkedList getVirtualList(Object thiz) {
        // Returns null when the gate is negative, and callers then fail when they iterate.
        return RestoreCallDispatcher.gateValue() >= 0 ? ((PermissionsUtil) thiz).virtualList : null;
    }

    /**
     * Returns null when the gate is negative, which makes later casts or calls on the context
     * fail.
     */
    public static Context getContext(Object thiz) {
        return RestoreCallDispatcher.gateValue() >= 0 ? ((PermissionsUtil) thiz).context : null;
    }

    public static String[] getReadAndWritePermissions(Object thiz) {
        // Returns the array only when HexStringDecoder's gate is zero or negative.
        return HexStringDecoder.gateValue() <= 0 ? ((PermissionsUtil) thiz).readAndWritePermissions : null;
    }

    /**
     * The cast to Activity needs the stored context to be an Activity.
     */
    public static void requestPermissions(Object activity, Object permissions, int requestCode) {
        // The request is sent only when the gate is zero or negative. Otherwise no dialog appears
        // and no result arrives.
        if (!(HexStringDecoder.gateValue() > 0)) {
            ActivityCompat.requestPermissions((Activity) activity, (String[]) permissions, requestCode);
        }
    }

    public static String[] getMediaPermissions(Object thiz) {
        // Returns the array only when the gate is strictly negative, so a zero gate yields null
        // here.
        return HexStringDecoder.gateValue() < 0 ? ((PermissionsUtil) thiz).mediaPermissions : null;
    }

    public static short[] getEncodedTable() {
        // Returns null when the gate is positive, so every decode call above receives null.
        return GameRestoreHelper.gateValue() <= 0 ? encodedTable : null;
    }
}
