/*
 * Reads and writes files in the app's private storage through Context.openFileInput and
 * openFileOutput, addressed by plain file name. readText builds on read, and readImage decodes the
 * stream straight into a Bitmap. Every method rejects a null context or an empty name with
 * IllegalArgumentException before opening anything.
 */
package com.m2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ファイルユーティリティ
 * Activityから本クラスを使用して操作する。
 */
public class LocalFileUtil {

	/**
	 * 指定ファイルからbyte配列を読み込む
	 * @param context コンテキスト
	 * @param fileName 読み込み対象ファイル
	 * @return byte配列
	 */
	public static byte[] read(Context context, String fileName) throws FileNotFoundException, IOException {

		if (context == null || fileName == null || fileName.equals("")) {
			throw new IllegalArgumentException("引数が不正です。");
		}
		FileInputStream input = null;
		byte[] buf;
		try {
			// 指定ファイルからデータを読み込む
			input = context.openFileInput(fileName);
			// The buffer is sized by available() on the freshly opened stream, which is taken here
			// as the file's length.
			buf = new byte[input.available()];
			input.read(buf);
		} finally {
			if (input != null) { try { input.close(); } catch (IOException e) {} }
		}
		return buf;
	}
	/**
	 * ファイルからStringで取得する.
	 */
	public static String readText(Context context, String fileName) throws FileNotFoundException, IOException {

		if (context == null || fileName == null || fileName.equals("")) {
			throw new IllegalArgumentException("引数が不正です。");
		}
		byte[] data = LocalFileUtil.read(context, fileName);
		// An empty file yields ""; otherwise the bytes are decoded with the platform default
		// charset.
		return (data != null && data.length != 0) ? new String(data) : "";
	}

	/**
	 * 指定ファイルからBitmapを読み込む
	 * @param context コンテキスト
	 * @param fileName 読み込み対象ファイル
	 * @return 画像
	 */
	public static Bitmap readImage(Context context, String fileName) throws FileNotFoundException, IOException {

		if (context == null || fileName == null || fileName.equals("")) {
			throw new IllegalArgumentException("引数が不正です。");
		}
		FileInputStream input = null;
		try {
			input = context.openFileInput(fileName);
			// BitmapFactory.decodeStream returns null when the bytes are not a decodable image;
			// the stream is closed in finally either way.
			return BitmapFactory.decodeStream(input);
		} finally {
			if (input != null) { try { input.close(); } catch (IOException e) {} }
		}
	}

	/**
	 * ファイルにデータを書き込む.<br>
	 *
	 * @param context コンテキスト
	 * @param fileName ファイル名
	 * @param data データ
	 * @param mode MODE_PRIVATE, MODE_APPEND, MODE_WORLD_READABLE, MODE_WORLD_WRITEABLE
	 */
	public static void write(Context context, String fileName, byte[] data, int mode) throws IOException {

		// Empty data is rejected too, so the method throws before opening, creating or truncating
		// any file.
		if (context == null || fileName == null || fileName.equals("") || data == null || data.length == 0) {
			throw new IllegalArgumentException("引数が不正です。");
		}
		FileOutputStream output = null;
		try {
			// mode goes straight to openFileOutput; Context.MODE_APPEND adds to an existing file,
			// while MODE_PRIVATE replaces its contents.
			output = context.openFileOutput(fileName, mode);
			output.write(data);
			output.flush();
		} finally {
			if (output != null) { try { output.close(); } catch (IOException e) {} }
		}
	}
}
