package com.m2.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap用Utilクラス
 */
public final class BitmapUtil {

	private static final String TAG = BitmapUtil.class.getSimpleName();


	private BitmapUtil() {}

	// Bitmap縮小
	//=================================================================================================================
	/**
	 * Bitmap縮小（倍率指定） 横幅は，指定した幅を基準にして，縦幅は横幅の倍率と同じになるようにする。
	 * @param bitmap  元画像
	 * @param width   幅
	 * @return　　　　縮小後のBitmap
	 */
	public static Bitmap resize(Bitmap bitmap, float width) {

		if (bitmap == null) {
			throw new IllegalArgumentException("bitmapは必須です。");
		}
		if (width <= 0) {
			throw new IllegalArgumentException("widthは0より大きい値を指定して下さい。 width: " + width);
		}
		// Height follows the width ratio: 1200x800 resized to width 600 gives height 400.
		float height = (float) bitmap.getHeight() * (width / (float) bitmap.getWidth());
		return	resizeBitmap(bitmap, width, height);
	}

	/**
	 * Bitmap縮小（倍率指定） 縦幅は，指定した幅を基準にして，横幅は縦幅の倍率と同じになるようにする。
	 * @param bitmap  元画像
	 * @param height  高さ
	 * @return　　　　縮小後のBitmap
	 */
	public static Bitmap resizeVerticalBase(Bitmap bitmap, float height) {

		if (bitmap == null) {
			throw new IllegalArgumentException("bitmapは必須です。");
		}
		if (height <= 0) {
			throw new IllegalArgumentException("heightは0より大きい値を指定して下さい。 height: " + height);
		}
		// Width follows the height ratio: 1200x800 resized to height 200 gives width 300.
		float width = (float) bitmap.getWidth() * (height / (float) bitmap.getHeight());
		return	resizeBitmap(bitmap, width, height);
	}

	/**
	 * Bitmap縮小（倍率指定）
	 * @param bitmap    元画像
	 * @param width     幅
	 * @param height    高さ
	 * @return　　　　   縮小後のBitmap
	 */
	public static Bitmap resize(Bitmap bitmap, float width, float height) {

		if(bitmap == null || width < 0 || height < 0) {
			throw new IllegalArgumentException("引数が不正です。");
		}
		return	resizeBitmap(bitmap, width, height);
	}

	/**
	 * Bitmap縮小（DIP：デバイス非依存なピクセル指定）DIPで指定する
	 * @param context   コンテキスト
	 * @param bitmap    元画像
	 * @param wDip      幅
	 * @param hDip      高さ
	 * @return	        縮小後のBitmap
	 */
	public static Bitmap resize(Context context, Bitmap bitmap, int wDip, int hDip) {

		if(context == null || bitmap == null || wDip < 0 || hDip < 0) {
			throw new IllegalArgumentException("引数が不正です。");
		}
		// DensityからdipからpixelへのFactorを取得
		float density = context.getResources().getDisplayMetrics().density;
		// dpをpxに変換
		int width  = (int)(wDip * density);
		// The cast truncates: 48 dip at density 2.75 gives 132 px.
		int height = (int)(hDip * density);
		return	resizeBitmap(bitmap, width, height);
	}

	/**
	 * 指定幅でbitmapリサイズ
	 * @param bitmap  元画像
	 * @param width   幅
	 * @param height  高さ
	 * @return　　　　縮小後のBitmap
	 */
	private static Bitmap resizeBitmap(Bitmap bitmap, float width, float height) {

		// 画像サイズを取得
		int bmpW = bitmap.getWidth();
		int bmpH = bitmap.getHeight();
		// 変換行列
		Matrix m = new Matrix();
		// Each scale factor is target over source per axis. createBitmap with filter true scales
		// with bilinear filtering.
		m.postScale(width / bmpW, height / bmpH);
		// 変換行列を適用してBitmapを生成する
		Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpW, bmpH, m, true);
		return	resultBitmap;
	}

	/**
	 * ファイルをBitmapに変換して取得する。
	 * リサイズ処理実施。
	 * 指定したサイズよりもファイルのサイズが大きい場合は指定サイズ以下になるように縮小処理する。
	 * @param f           image file
	 * @param limitWidth  limit size
	 * @param limitHeight limit size
	 * @return bitmap
	 * @throws FileNotFoundException when the file cannot be opened
	 */
	public static Bitmap getBitmap(File f, int limitWidth, int limitHeight) throws FileNotFoundException {

		if (f == null) {
			throw new IllegalArgumentException("引数が不正です。");
		}

		// 画像サイズ判定用にファイル読み込み
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the header, so outWidth and outHeight are known without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		InputStream is = new FileInputStream(f);
		Log.d(TAG, "#getBitmap " + f.getAbsolutePath());
		try {
			BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException e) {}
		}
		Log.d(TAG, "#getBitmap options.outWidth = " + options.outWidth + ", options.outHeight = " + options.outHeight);

		double divW = 1.0;
		double divH = 1.0;

		// 横幅チェック
		if (options.outWidth > limitWidth) {
			// 横幅判定
			double div = options.outWidth / ((double) limitWidth);
			// Ratios are rounded up so the reduced side does not exceed the limit: 3000 against a
			// 1024 limit gives 2.93, rounded up to 3.
			divW = Math.ceil(div); // 切り上げ
		}
		// 縦幅チェック
		if (options.outHeight > limitHeight) {
			// 縦幅判定
			double div = options.outHeight / ((double) limitHeight);
			divH = Math.ceil(div); // 切り上げ
		}

		// いずれか2以上の場合はリサイズ（デコーダは2の累乗に切り下げるため、2の累乗に切り上げる）
		options.inSampleSize = Integer.highestOneBit((int) Math.max(divW, divH) * 2 - 1);
		Log.d(TAG, "#getBitmap BitmapFactory.Options.inSampleSize = " + options.inSampleSize);
		// メモリに読み込み
		options.inJustDecodeBounds = false;
		Bitmap bitmap = null;
		// The file is opened a second time because the bounds pass consumed and closed the first
		// stream.
		try {
			is = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException e) {}
		}
		// The result is null when the file is not a decodable image.
		return bitmap;
	}

	/**
	 * Same steps as the File variant, but the Uri is opened through the resolver twice, once for
	 * bounds and once for pixels.
	 */
	public static Bitmap getBitmap(ContentResolver resolver, Uri uri, int limitWidth, int limitHeight)
			throws FileNotFoundException {

		// 画像サイズ判定用にファイル読み込み
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream is = resolver.openInputStream(uri);
		try {
			BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException e) {}
		}

		Log.d(TAG, "[getBitmap] check width = " + options.outWidth + ", height = " + options.outHeight);

		double divW = 1.0;
		double divH = 1.0;

		// 横幅チェック
		if (options.outWidth > limitWidth) {
			// 横幅判定
			double div = options.outWidth / ((double) limitWidth);
			divW = Math.ceil(div); // 切り上げ
		}
		// 縦幅チェック
		if (options.outHeight > limitHeight) {
			// 縦幅判定
			double div = options.outHeight / ((double) limitHeight);
			divH = Math.ceil(div); // 切り上げ
		}

		// いずれか2以上の場合はリサイズ（デコーダは2の累乗に切り下げるため、2の累乗に切り上げる）
		options.inSampleSize = Integer.highestOneBit((int) Math.max(divW, divH) * 2 - 1);
		Log.d(TAG, "[getBitmap] inSampleSize = " + options.inSampleSize);

		// メモリに読み込み
		options.inJustDecodeBounds = false;
		is = resolver.openInputStream(uri);
		Bitmap bitmap;
		try {
			// This stream is fresh; the bounds pass above already consumed the first one.
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} finally {
			if (is != null) { try { is.close(); } catch (IOException e) {} }
		}
		// 画像として読めない場合はnullを返す
		if (bitmap != null) Log.d(TAG, "[getBitmap] bitmap width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());

		return bitmap;
	}

	/**
	 * 画像を回転する。
	 * @param src 画像
	 * @param angle 回転角度
	 */
	public static Bitmap rotate(Bitmap src, float angle) {

		// MEMO: bitmapが回転される
		Matrix matrix = new Matrix();
		// createBitmap fits the output to the rotated bounds, so 90 degrees on 400x300 gives
		// 300x400.
		matrix.setRotate(angle);
		Bitmap resultImage = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		return resultImage;
	}

	/**
	 * 画像をカットする。
	 * cutメソッドで利用例外ハンドリングしてください。
	 * @param src 画像
	 * @param statX X開始座標
	 * @param statY Y開始座標
	 * @param endX X終了座標
	 * @param endY Y終了座標
	 */
	public static Bitmap cut(Bitmap src, int statX, int statY, int endX, int endY) throws IOException {

		// Rect takes left, top, right, bottom, with right and bottom exclusive, so the cut is endX
		// - statX pixels wide.
		Rect rect = new Rect(statX, statY, endX, endY);
		return cut(src, rect);
	}

	/**
	 * 画像をカットする。
	 * cutメソッドで利用例外ハンドリングしてください。
	 * @param src 画像
	 * @param rect カット領域
	 * @return カット済み画像
	 * @throws IOException when convert error
	 */
	public static Bitmap cut(Bitmap src, Rect rect) throws IOException {

		// The bitmap is encoded to PNG because the region decoder reads encoded data. PNG is
		// lossless, so the quality value has no effect, but every cut pays for a full encode.
		byte[] data = SerializeUtil.toByteArray(src, Bitmap.CompressFormat.PNG, 100);
		return cut(data, rect);
	}

	/**
	 * 画像をカットする。
	 * cutメソッドで利用例外ハンドリングしてください。
	 * @param data 画像データ
	 * @param rect カット領域
	 * @return カット済み画像
	 * @throws IOException when convert error
	 */
	public static Bitmap cut(byte[] data, Rect rect) throws IOException {

		BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, true);
		try {
			return decoder.decodeRegion(rect, null);
		} finally {
			// The decoder is recycled in finally so its native memory is released even when
			// decodeRegion throws.
			decoder.recycle();
		}
	}

	/**
	 * 画像を正方形にカットする。
	 * @param src 画像
	 * @return カット済み画像
	 * @throws IOException when convert error
	 */
	public static Bitmap cutToSquare(Bitmap src) throws IOException {

		Log.d(TAG, "src size width:" + src.getWidth() + ", " + "height:" + src.getHeight());

		int startX;
		int startY;
		int endX;
		int endY;
		
		// The square side is the shorter edge, centered on the longer one. For 400x300: center 200
		// and half 150 give x 50..350 and y 0..300. An odd short edge loses a pixel: 301 gives
		// half 150 and a 300 side.
		if(src.getWidth() > src.getHeight()) {
			// 横幅が縦幅より大きい場合は正方形の縦幅を基準にcutする
			// 半分の数字を求める
			int harf = src.getHeight() / 2;
			// 中心を求める
			int center = src.getWidth() / 2;
			// 高さの半分の数値に応じてcut位置を決定
			startX = center - harf;
			startY = 0;
			endX   = center + harf;
			endY   = src.getHeight();
		} else {
			// 縦幅が横幅より大きい場合は正方形の横幅を基準にcutする
			// 半分の数字を求める
			int harf = src.getWidth() / 2;
			// 中心を求める
			int center = src.getHeight() / 2;
			// 幅の半分の数値に応じてcut位置を決定
			startX = 0;
			startY = center - harf;
			endX   = src.getWidth();
			endY   = center + harf;
		}
		
		Log.d(TAG, "bitmap cut -> " + "startX:" + startX + ", " + "startY:" + startY + ", " + "endX:" + endX + ", " + "endY:" + endY);
		return cut(src, startX, startY, endX, endY);
	}
}
