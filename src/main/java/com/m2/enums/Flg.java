/*
 * A two-valued flag mapped to the string codes "0" and "1".
 */
package com.m2.enums;

/**
 * flg enum
 */
public enum Flg {

	OFF("0")
	,ON("1")
	;

	private String code;

	private Flg(String code) {
		this.code = code;
	}

	/**
	 * @return code コード
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Any code other than "0" or "1", including null, throws IllegalArgumentException rather than
	 * returning null.
	 */
	public static Flg fromCode(String code) {
		Flg result = null;

		if (OFF.getCode().equals(code)) {
			result = OFF;
		} else if (ON.getCode().equals(code)){
			result = ON;
		} else {
			throw new IllegalArgumentException("Unkown code: " + code);
		}

		return result;
	}
}
