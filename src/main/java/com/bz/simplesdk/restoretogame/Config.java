/*
 * Decodes fixed slices of one numeric table into the string constants the restore code uses:
 * directory and file names, stored-setting keys, manifest meta-data names and user messages. Each
 * constant passes a start index, a length and a key to one of several decoder helpers, and all of
 * them read the table through getShortData(). The fields are static final and initialized in
 * declaration order when the class loads, so every string is fixed once, at first use of Config.
 */
package com.bz.simplesdk.restoretogame;

public class Config {
	/**
	 * Declared before the string fields so it is already set when their initializers run. The
	 * slices used below sit back to back from index 0 to 335 with no overlap. For example,
	 * dirBinName reads entries 0 to 2 and keyRestoreFlag reads entries 118 to 129.
	 */
	private static final short[] shortData = {2215,2220,2219,2909,2880,2892,2909,2890,2902,2905,2900,2919,2908,
			2905,2892,2905,2959,2962,2974,2959,2968,2948,2955,2950,2997,2949,2952,2952,1647,1640,1650,1635,
			1652,1640,1639,1642,2807,2752,2774,2769,2762,2775,2752,2801,2762,2786,2756,2760,2752,2497,2515,2515,
			2501,2516,2515,2516,2499,2500,2502,2517,2499,28042,25021,22762,27601,25552,23231,23171,-29033,914,
			915,915,915,3061,3062,3060,3068,3056,3045,3064,3042,3065,3059,3001,3047,3065,3056,1340,1328,1330,
			1393,1341,1317,1393,1324,1334,1330,1327,1331,1338,1324,1339,1332,1393,1325,1338,1324,1323,1328,
			1325,1338,1323,1328,1336,1342,1330,1338,1388,2727,2736,2726,2721,2746,2727,2736,2698,2739,2745,
			2740,2738,1352,1359,1370,1353,1359,1380,1368,1364,1358,1365,1359,3037,3022,3033,3032,3010,3012,
			3013,3060,3016,3012,3023,3022,690,702,700,767,691,683,767,674,696,700,673,701,692,674,693,698,
			767,675,692,674,677,702,675,692,677,702,694,688,700,692,738,767,692,703,688,691,701,692,654,679,692,
			675,674,696,702,703,654,690,702,700,673,688,675,692,1484,1472,1474,1409,1485,1493,1409,1500,1478,1474,
			1503,1475,1482,1500,1483,1476,1409,1501,1482,1500,1499,1472,1501,1482,1499,1472,1480,1486,1474,1482,
			1436,1409,1500,1472,1498,1501,1484,1482,1520,1500,1499,1486,1501,1499,1520,1484,1475,1486,1500,1500,
			721,733,735,668,720,712,668,705,731,735,706,734,727,705,726,729,668,704,727,705,710,733,704,727,710,
			733,725,723,735,727,641,668,710,723,704,725,727,710,749,705,710,723,704,710,749,721,733,711,732,710,
			-31849,27624,18152,21304,22728,29633,31846,28451,-25040,27181,-30563,25347,22104,31689,26200,27247,
			2078,27527,26544,24295,28124,26077,23730,26543,22304,1439,1438,1438,1438};

	/**
	 * The arguments are table, start index, length and key, so this reads 12 entries starting at
	 * 118. Each field has its own decoder and key, and a slice only decodes as intended with the
	 * pair it is listed with here.
	 */
	public static final String keyRestoreFlag = CastHelper.xorShortsToString(getShortData(), 118,12,2773);
	public static final String dirBinName = HexStringDecoder.decodeShorts(getShortData(), 0,3,2245);
	public static final String dirMainName = HexStringDecoder.decodeShorts(getShortData(), 36,13, 2725);
	public static final String dirRootName = RestoreCallDispatcher.decodeChars(getShortData(), 49,6, 2464);
	public static final String dirExternalObbName = CastHelper.xorShortsToString(getShortData(), 16,12, 3050);
	public static final String dirExternalDataName = HexStringDecoder.decodeShorts(getShortData(), 3,13, 2872);
	public static final String dirInternalName = RestoreCallDispatcher.decodeChars(getShortData(), 28,8, 1542);
	public static final String dirSdCardName = GameRestoreHelper.decodeChars(getShortData(), 55,6, 2471);
	public static final String fileBackgroundName = HexStringDecoder.decodeShorts(getShortData(), 73,14, 2967);
	/**
	 * This is the longest slice among the name fields, 31 entries from 87 to 117. It is followed
	 * directly by the keyRestoreFlag slice, which starts at 118.
	 */
	public static final String fileSharedName = RestoreCallDispatcher.decodeChars(getShortData(), 87,31, 1375);
	public static final String permissionTipsText = HexStringDecoder.decodeShorts(getShortData(), 307,17, 2144);
	public static final String successText = GameRestoreHelper.decodeChars(getShortData(), 324,12, 1471);
	public static final String failedText = GameRestoreHelper.decodeChars(getShortData(), 61,12, 946);
	public static final String keyVersionCode = HexStringDecoder.decodeShorts(getShortData(), 141,12, 2987);
	public static final String keyStartCount = RestoreCallDispatcher.decodeChars(getShortData(), 130,11, 1339);
	/**
	 * The three meta-data names take the large adjacent slices 153 to 206, 207 to 256 and 257 to
	 * 306. Changing one length here shifts nothing else, because each start index is given
	 * explicitly.
	 */
	public static final String meta_data_name_enable_version_compare = RestoreCallDispatcher.decodeChars(getShortData(), 153,54, 721);
	public static final String meta_data_name_source_start_class = RestoreCallDispatcher.decodeChars(getShortData(), 207,50, 1455);
	public static final String meta_data_name_target_start_count = CastHelper.xorShortsToString(getShortData(), 257,50, 690);

	/**
	 * Returns null instead of the table whenever ObjectCastUtil.gateValue() is negative, and every
	 * decoder call above receives that null.
	 */
	public static short[] getShortData(){
		// The gate is evaluated on each call, but the string fields call this only once, during
		// class initialization.
		return ObjectCastUtil.gateValue() >= 0 ? shortData : null;
	}
}
