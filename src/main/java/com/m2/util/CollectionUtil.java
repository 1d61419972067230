package com.m2.util;

import java.util.Collection;

/**
 * コレクションに対するユーティリティクラス
 */
public final class CollectionUtil {

	private CollectionUtil() {}

	/**
	 * コレクションがnullまたは空かチェックする
	 * @param collection チェック対象
	 * @return TRUE: nullまたは空、FALSE: 要素あり
	 */
	public static boolean isEmpty(Collection<?> collection) {
		// Null counts as empty, so callers need no separate null check.
		return collection == null || collection.isEmpty();
	}

	/**
	 * コレクションに要素があるかチェックする
	 * @param collection チェック対象
	 * @return TRUE: 要素あり、FALSE: nullまたは空
	 */
	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}
}
