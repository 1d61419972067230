package com.m2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmapリサイズ用ユーティリティークラス
 */
public class BitmapResizeUtil {
	
	/**
	 * Bitmap縮小（倍率指定） 横幅は，指定した幅を基準にして，縦幅は横幅の倍率と同じになるようにする。
	 * @param bitmap  元画像
	 * @param width   幅
	 * @return　　　　縮小後のBitmap
	 */
	public static Bitmap resize(Bitmap bitmap, float width) {
		if(bitmap == null || width < 0) {
			throw new IllegalArgumentException("引数が不正です。");
		}
		// Height keeps the aspect ratio: a 400x300 bitmap with width 200 gives height 150.
		float height = (float) bitmap.getHeight() * (width / (float) bitmap.getWidth());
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
		// dip is converted to pixels by density and truncated: 100 dip at density 1.5 gives 150
		// px, and at 1.33 gives 133 px.
		int height = (int)(hDip * density);
		return resizeBitmap(bitmap, width, height);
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
		// Each scale factor is target over source, so the result has the requested size. The
		// filter flag smooths the scaling.
		m.postScale(width / bmpW, height / bmpH);

		// 変換行列を適用してBitmapを生成する
		Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpW, bmpH, m, true);
		return	resultBitmap;
	}
}
