package com.m2.util;

/**
 * 数値に対するユーティリティクラス
 */
public final class NumberUtil {

	/**
	 * 引数の数値、全て一致する場合はtrue
	 *
	 * @param num1 基準値
	 * @param num2 比較対象値
	 * @return true:全て一致, false:一致しない値あり
	 */
	public static boolean equals(int num1, int... num2) {
		// With no values in num2 the loop does not run, and the result is true.
		boolean result = false;//一致しない値がある場合はfalse
		for (int x : num2) {
			if (x != num1) return result;
		}
		result = true;//全て一致する場合はtrue
		return result;
	}

	/**
	 * 指定された数値が範囲内か
	 * @param num 数値
	 * @param min 最小値
	 * @param max 最大値
	 * @return true:範囲内, false:範囲外
	 */
	public static boolean inRange(int num, int min, int max) {

		boolean flg = false;
		// Both bounds are inclusive. When min is greater than max, the result is always false.
		if (num >= min && num <= max) {
			flg = true;
		}

		return flg;
	}
}
