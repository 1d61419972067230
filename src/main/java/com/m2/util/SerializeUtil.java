package com.m2.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * シリアライズ系ユーティリティ.
 *
 */
public class SerializeUtil {

	/**
	 * 指定のオブジェクトをシリアライズしてバイト配列へ変換する.
	 *
	 * @param data シリアライズ対象のオブジェクト
	 * @return バイト配列
	 * @throws IOException
	 */
	public static byte[] toByteArray(Object data) throws IOException {
		if (data == null) throw new IllegalArgumentException("引数が不正です。");

		// The stream is only an in-memory buffer, so closing it is not required; the bytes are
		// read before the object stream is closed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;

		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(data);
			// The array is taken after writeObject, so it holds the complete serialized form of
			// the object graph.
			return baos.toByteArray();
		} finally {
			if (oos != null) {
				oos.close();
			}
		}
	}

	/**
	 * 指定されたBitmapオブジェクトをバイト配列へ変換する.
	 * @param data Bitmapオブジェクト
	 * @param format 変換形式
	 * @param quality 品質(0～100)
	 * @return バイト配列
	 */
	public static byte[] toByteArray(Bitmap data, Bitmap.CompressFormat format, int quality) {
		if (data == null || format == null) throw new IllegalArgumentException("引数が不正です。");

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality runs 0 to 100; formats such as PNG may ignore it.
		data.compress(format, quality, bos);
		return bos.toByteArray();
	}

	/**
	 * 指定のバイト配列をデシリアライズしてオブジェクトに変換する.
	 *
	 * @param data デシリアライズ対象のバイト配列
	 * @return 引数のバイト配列を復元したオブジェクト
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object toObject(byte[] data) throws IOException, ClassNotFoundException  {
		// クラス定義が変更されている場合、デシリアライズに失敗する可能性がある
		if (data == null) return null;

		ObjectInputStream ois = null;
		try {
			// A null array yields null, but an empty array fails here, because the stream header
			// cannot be read.
			ois = new ObjectInputStream(new ByteArrayInputStream(data));
			return ois.readObject();
		} finally {
			if (ois != null) {
				ois.close();
			}
		}
	}

	/**
	 * バイト配列をBitmapオブジェクトへ変換する.
	 * @param data バイト配列
	 * @return Bitmapオブジェクト
	 */
	public static Bitmap toBitmap(byte[] data) {
		if (data == null || data.length == 0) throw new IllegalArgumentException("引数が不正です。");
		// decodeByteArray returns null instead of throwing when the bytes are not a decodable
		// image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
