package com.m2.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Security API 共通クラス.<br>
 * <h3>■ Symmetric-Key Algorithm</h3>
 * 暗号化と復号に同じ鍵を使用する。
 * 暗号化のアルゴリズムはAlgorithmに依存する
 * <ul>
 * <li>{@link #encryptAes(byte[], byte[])}: AES暗号化, 復号 {@link #decryptAes(byte[], byte[])}</li>
 * </ul><br>
 */
public class CipherUtil {

	// -------------------------------------------------------------------------------------
	// Cipher Algorithm
	private static final String AES = "AES";


	// ---------------------------------------------------------------
	// Transformation
	/** AES ECBモード 暗号化 */
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";


	// -------------------------------------------------------------------------------------
	// Hash Algorithm
	public static final String HASH_ALGORITHM = "SHA-256";


	/**
	 * ハッシュ生成.<br>
	 * アルゴリズムはSHA-256
	 * @param input ハッシュ計算元情報
	 * @param solt 塩
	 * @return ハッシュ値
	 */
	public static byte[] genHash(String input, String solt) {
		// The salt is appended to the input before hashing with SHA-256.
		return CipherUtil.genHash(CipherUtil.HASH_ALGORITHM, input, solt);
	}

	/**
	 * ハッシュ生成.<br>
	 * アルゴリズムはSHA-256
	 * @param input ハッシュ計算元情報
	 * @return ハッシュ値
	 */
	public static byte[] genHash(byte[] input) {

		// ハッシュ値算出処理
		MessageDigest md = null;
		try {
			// Every Java platform must provide SHA-256, so this catch only wraps the checked
			// exception.
			md = MessageDigest.getInstance(CipherUtil.HASH_ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}

		// Unlike the String overloads, this does no null or empty check. The digest is always 32
		// bytes.
		return md.digest(input);
	}

	/**
	 * ハッシュ生成<br>
	 * DIGEST文字列:
	 * <ul>
	 * <li>MD5</li>
	 * <li>SHA-256（推奨）</li>
	 * <li>SHA-512</li>
	 * </ul><br>を指定して使用する。
	 * @param hashAlg ハッシュアルゴリズム
	 * @param input 対象文字列
	 * @param solt solt
	 * @return ハッシュ値
	 */
	public static byte[] genHash(String hashAlg, String input, String solt) {

		if (hashAlg == null || hashAlg.equals("")) {
			throw new IllegalArgumentException("hashAlg is required.");
		}
		if (input == null || input.equals("")) {
			throw new IllegalArgumentException("input is required.");
		}

		// ハッシュ生成
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(hashAlg);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}

		// The salt is joined as text before hashing, so input "ab" with salt "c" hashes the same
		// as "a" with salt "bc".
		StringBuffer buf = new StringBuffer(input);
		// solt指定ある場合は値を加える
		if (solt != null && ! solt.equals("")) {
			buf.append(solt);
		}
		// 事前に結合の必要あり
		byte[] hash = md.digest(buf.toString().getBytes());
		return hash;
	}

	// ---------------------------------------------------------------------------------------------
	// AES
	/**
	 * AES暗号化.<br>
	 * AESの暗号化アルゴリズムはAES
	 * @param data 暗号化データ
	 * @param key 鍵
	 */
	public static byte[] encryptAes(byte[] data, byte[] key) throws Exception {
		// Empty or null data or key throws IllegalAccessException. A key whose length AES does not
		// accept (16, 24 or 32 bytes) fails later in init.
		if (data == null || data.length == 0 || key == null || key.length == 0) {
			throw new IllegalAccessException("args is required.");
		}
		return CipherUtil.crypto(data, key, Cipher.ENCRYPT_MODE, AES);
	}

	/**
	 * AES復号<br>
	 * AESの暗号化アルゴリズムはAES
	 * @param data 暗号化データ
	 * @param key 鍵
	 */
	public static byte[] decryptAes(byte[] data, byte[] key) throws Exception {
		if (data == null || data.length == 0 || key == null || key.length == 0) {
			throw new IllegalAccessException("args is required.");
		}
		return CipherUtil.crypto(data, key, Cipher.DECRYPT_MODE, AES);
	}

	/**
	 * Both directions use TRANSFORMATION. PKCS5 padding rounds the ciphertext up to a multiple of
	 * 16 bytes, so 20 bytes encrypt to 32.
	 */
	private static byte[] crypto(byte[] data, byte[] secKey, int mode, String algorithm) throws Exception {

		SecretKeySpec keySpec;
		Cipher cipher;

		// 鍵の作成（AES）
		keySpec = new SecretKeySpec(secKey, algorithm);
		// Cipherのインスタンス生成
		cipher = Cipher.getInstance(CipherUtil.TRANSFORMATION);
		// 暗号化モードを設定 ＆ 鍵の設定
		cipher.init(mode, keySpec);
		// do
		byte[] cryptoData = cipher.doFinal(data);
		return cryptoData;
	}
}
