package com.calvetia;

import java.util.regex.Pattern;

/**
 * アプリ共通の定数.
 */
public final class Constants {

    /**
     * 変数参照表記 {VAR_NAME} のパターン. マッチ結果は波括弧を含む.
     */
    public static final Pattern VAR_REG_PTN = Pattern.compile("\\{[A-Z0-9_]+\\}");

    private Constants() {}
}
