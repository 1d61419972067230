package com.m2.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

/**
 * Androidに対するユーティリティクラス
 */
public final class AndroidUtil {

	/** ログ出力用タグ名 */
	private static final String TAG = AndroidUtil.class.getSimpleName();

	private AndroidUtil() {}

	/**
	 * デバッグ可能(android:debuggable)なビルドかチェックする
	 * @param context コンテキスト
	 * @return TRUE: デバッグ可能、FALSE: デバッグ不可
	 */
	public static boolean isDebaggable(Context context) {
		// The bit is set when the manifest declares android:debuggable true.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * アプリのバージョン名を取得する
	 * @param context コンテキスト
	 * @return バージョン名
	 */
	public static String getVersionName(Context context) {
		try {
			// The app's own package is always installed, so NameNotFoundException is wrapped
			// unchecked instead of being declared.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * ネットワークに接続しているかチェックする
	 * @param context コンテキスト
	 * @return TRUE: 接続中、FALSE: 未接続
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Bundleの内容をログに出力する
	 * @param extras 出力対象(nullの場合は何もしない)
	 */
	public static void dumpExtras(Bundle extras) {
		if (extras == null) {
			return;
		}
		for (String key : extras.keySet()) {
			// Each value is printed via string concatenation, so a null value shows as "null".
			Log.d(TAG, "[dumpExtras] " + key + ": " + extras.get(key));
		}
	}

	/**
	 * このアプリに使用状況へのアクセス(GET_USAGE_STATS)が許可されているかチェックする
	 * @param context コンテキスト
	 * @return TRUE: 許可、FALSE: 不許可
	 */
	public static boolean isUsageStatsAllowed(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		// checkOpNoThrow returns a mode instead of throwing. MODE_DEFAULT and every other mode
		// than MODE_ALLOWED count as not allowed.
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
				context.getApplicationInfo().uid, context.getPackageName());
		return mode == AppOpsManager.MODE_ALLOWED;
	}
}
