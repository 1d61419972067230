package com.m2.util;

import java.security.SecureRandom;

/**
 * 文字列に対するユーティリティクラス
 */
public final class StringUtil {

	/** genRandomStringで使用する文字 */
	private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * One shared SecureRandom is used for every call.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private StringUtil() {}

	/**
	 * 文字列がnullまたは空かチェックする
	 * @param str チェック対象
	 * @return TRUE: nullまたは空、FALSE: 空でない
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * いずれか1つでもnullまたは空の文字列があるかチェックする
	 * @param strs チェック対象
	 * @return TRUE: nullまたは空が存在する、FALSE: すべて空でない
	 */
	public static boolean isEmptyAnyOne(String... strs) {
		// With no arguments this returns false, so isNotEmpty() with no arguments is true.
		for (String str : strs) {
			if (isEmpty(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * すべての文字列が空でないかチェックする
	 * @param strs チェック対象
	 * @return TRUE: すべて空でない、FALSE: nullまたは空が存在する
	 */
	public static boolean isNotEmpty(String... strs) {
		return !isEmptyAnyOne(strs);
	}

	/**
	 * スネークケースをキャメルケースに変換する (例: task_id -> taskId)
	 * @param str 変換対象
	 * @return 変換後文字列
	 */
	public static String camelize(String str) {
		// split drops trailing empty parts and leading underscores leave an empty first word. For
		// example "a__b" gives "aB", "_id" gives "Id", and "task_" gives "task".
		String[] words = str.split("_");
		StringBuilder sb = new StringBuilder(words[0]);
		for (int i = 1; i < words.length; i++) {
			if (words[i].length() > 0) {
				sb.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
			}
		}
		return sb.toString();
	}

	/**
	 * 英数字からなるランダムな文字列を生成する
	 * @param length 文字数
	 * @return ランダム文字列
	 */
	public static String genRandomString(int length) {
		// A length of 0 gives "", and a negative length throws from the StringBuilder constructor.
		// Each character is drawn uniformly from the 62 in RANDOM_CHARS.
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}
}
