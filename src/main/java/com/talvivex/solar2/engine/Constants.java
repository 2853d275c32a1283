/*
 * Holds engine mode and the ignore-cache flag in static fields, so all code sharing this class
 * sees the last value set; the flag starts false.
 */
package com.talvivex.solar2.engine;

public class Constants {
	/**
	 * 引擎模式
	 */
	private static String ENGINE_MODE = "";

	/**
	 * 忽略缓存
	 */
	private static boolean INGNORE_CACHE = false;

	public static String getENGINE_MODE() {
		return ENGINE_MODE;
	}

	public static void setENGINE_MODE(String eNGINE_MODE) {
		ENGINE_MODE = eNGINE_MODE;
	}

	public static boolean isINGNORE_CACHE() {
		return INGNORE_CACHE;
	}

	public static void setINGNORE_CACHE(boolean iNGNORE_CACHE) {
		INGNORE_CACHE = iNGNORE_CACHE;
	}

}
