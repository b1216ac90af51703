/*
 * Stores the restore state in one SharedPreferences file whose name and keys are all decoded from
 * slices of a single short table. Each setter writes one key through a new editor passed to
 * applyEditor. The getters supply defaults: false for the flag, 0 for the start count, and null
 * for the version code when nothing is stored.
 */
package com.bz.simplesdk.restoretogame;

import android.content.Context;
import android.content.SharedPreferences;

//---------------------------------------------- Utility class --------------------------------------/
public class SharedUtil {

    private final SharedPreferences preferences;

    /**
     * Wraps one private SharedPreferences file (Context.MODE_PRIVATE) that holds a
     * restore flag, a version code and a start count.
     */
    public SharedUtil(Context context) {
        // The file name is decoded from entries 0 to 30 of the table.
        preferences = RestoreCallDispatcher.getSharedPrefs(context,
                GameRestoreHelper.decodeChars(SharedUtil.getEncodedChars(), 0, 31, 1201),
                Context.MODE_PRIVATE);
    }

    public void setRestoreFlag(boolean restored) throws Exception {
        // Each setter builds its own editor, so writes are not batched. The flag is written under
        // slice 66/12 and read back under slice 31/12.
        SharedPreferences.Editor editor = CastHelper.editorOf(SharedUtil.getPreferences(this));
        RestoreCallDispatcher.applyEditor(RestoreCallDispatcher.putBoolean(editor,
                HexStringDecoder.decodeShorts(SharedUtil.getEncodedChars(), 66, 12, 3242),
                restored));
    }

    public boolean getRestoreFlag() throws Exception {
        // A missing flag reads as false.
        return ObjectCastUtil.getPrefBoolean(SharedUtil.getPreferences(this),
                GameRestoreHelper.decodeChars(SharedUtil.getEncodedChars(), 31, 12, 891),
                false);
    }

    public void setVersionCode(int versionCode) throws Exception {
        SharedPreferences.Editor editor = CastHelper.editorOf(SharedUtil.getPreferences(this));
        // The version code is written under slice 89/12 and read by getVersionCode under slice
        // 54/12.
        RestoreCallDispatcher.applyEditor(ObjectCastUtil.putPrefInt(editor, RestoreCallDispatcher.decodeChars(
                SharedUtil.getEncodedChars(), 89, 12, 1925), versionCode));
    }

    public Integer getVersionCode() throws Exception {
        // -1 marks that nothing is stored, so a saved version code of -1 also reads back as null.
        // Example: with no key present, getIntPref returns -1 and the method returns null.
        int versionCode = CastHelper.getIntPref(SharedUtil.getPreferences(this),
                RestoreCallDispatcher.decodeChars(SharedUtil.getEncodedChars(), 54, 12, 1687),
                -1);
        return (versionCode == -1) ? null : RestoreCallDispatcher.boxInt(versionCode);
    }

    public void setStartCount(int startCount) throws Exception {
        SharedPreferences.Editor editor = CastHelper.editorOf(SharedUtil.getPreferences(this));
        // The start count is written under slice 78/11 and read by getStartCount under slice
        // 43/11.
        RestoreCallDispatcher.applyEditor(ObjectCastUtil.putPrefInt(editor, GameRestoreHelper.decodeChars(
                SharedUtil.getEncodedChars(), 78, 11, 2930), startCount));
    }

    public Integer getStartCount() throws Exception {
        // A missing count reads as 0 rather than null, unlike getVersionCode.
        return RestoreCallDispatcher.boxInt(CastHelper.getIntPref(SharedUtil.getPreferences(this),
                CastHelper.xorShortsToString(SharedUtil.getEncodedChars(), 43, 11, 2496),
                0));
    }

    /**
     * Seven contiguous slices cover all 101 entries: 0/31, 31/12, 43/11, 54/12, 66/12, 78/11 and
     * 89/12. Changing one length therefore shifts every later offset.
     */
    private static final short[] encodedChars = {
            1234, 1246, 1244, 1183, 1235, 1227, 1183, 1218, 1240, 1244,
            1217, 1245, 1236, 1218, 1237, 1242, 1183, 1219, 1236, 1218,
            1221, 1246, 1219, 1236, 1221, 1246, 1238, 1232, 1244, 1236,
            1154, 777, 798, 776, 783, 788, 777, 798, 804, 797,
            791, 794, 796, 2483, 2484, 2465, 2482, 2484, 2463, 2467,
            2479, 2485, 2478, 2484, 1761, 1778, 1765, 1764, 1790, 1784,
            1785, 1736, 1780, 1784, 1779, 1778, 3288, 3279, 3289, 3294,
            3269, 3288, 3279, 3317, 3276, 3270, 3275, 3277, 2817, 2822,
            2835, 2816, 2822, 2861, 2833, 2845, 2823, 2844, 2822, 2035,
            2016, 2039, 2038, 2028, 2026, 2027, 2010, 2022, 2026, 2017,
            2016
    };

    public static short[] getEncodedChars() {
        short[] res = null;
        // The table is returned only while HexStringDecoder.gateValue() is zero or below;
        // otherwise every decoder call here receives null.
        if (HexStringDecoder.gateValue() <= 0) {
            res = encodedChars;
        }
        return res;
    }

    /**
     * Returns the preferences only while RestoreCallDispatcher.gateValue() is positive; otherwise every getter and setter
     * above receives null.
     */
    public static SharedPreferences getPreferences(Object object) {
        SharedPreferences res = null;
        if (RestoreCallDispatcher.gateValue() > 0) {
            res = ((SharedUtil)object).preferences;
        }
        return res;
    }

}
