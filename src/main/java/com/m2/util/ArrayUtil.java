package com.m2.util;

/**
 *  配列に対するユーティリティクラス
 */
public final class ArrayUtil {

	private ArrayUtil() {}

	/**
	 * 配列に指定値が存在するかチェックする
	 * @param target チェック対象値
	 * @param array 検索対象配列
	 * @return TRUE: 存在する、FALSE: 存在しない
	 */
	public static boolean contains(String target, String[] array) {

		// An empty array gives false. A null target throws on any non-empty array, and null items
		// never match.
		boolean flg = false;
		for (String arrayItem : array) {
			if (target.equals(arrayItem)) {
				// 存在したらTRUEを返す
				flg = true;
				break;
			}
		}

		return flg;
	}
}
