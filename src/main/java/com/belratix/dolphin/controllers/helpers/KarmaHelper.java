package com.belratix.dolphin.controllers.helpers;

// Karma (points earned by helping neighbours) shown as a number of stars.
public class KarmaHelper {
	// Karma needed for each star
	private static final int[] KARMA_FOR_STAR = { 1, 25, 100, 250, 500 };

	public static int getKarmaLevel(int karma) {
		int level = 0;
		while (level < KARMA_FOR_STAR.length && karma >= KARMA_FOR_STAR[level]) {
			level++;
		}
		return level;
	}

	public static int getKarmaMaxLevel() {
		return KARMA_FOR_STAR.length;
	}
}
