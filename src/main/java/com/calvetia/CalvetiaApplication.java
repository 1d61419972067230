package com.calvetia;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.calvetia.content.CalvetiaContent.Tasks.TriggerType;
import com.calvetia.helper.OpenWeatherMapHelper;
import com.calvetia.util.LogUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.m2.util.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calvetiaのアプリケーションクラス. プロセスの生存中だけ保持する属性とトラッカーを管理する.
 */
public class CalvetiaApplication extends Application {

    private static final String TAG = CalvetiaApplication.class.getSimpleName();

    /**
     * Google Analyticsのトラッキングid
     */
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    /**
     * トラッカーの種類
     */
    public enum TrackerName {
        APP_TRACKER,
    }

    private final Map<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    private final Map<String, Object> mAttributes = new HashMap<String, Object>();

    @Override
    public void onCreate() {
        super.onCreate();
        OpenWeatherMapHelper.setApiUrl(getString(R.string.openweathermap_api_url));
    }

    /**
     * 属性を保持する. 同じキーの値は置き換える.
     */
    public void addAttribute(String key, Object value) {
        mAttributes.put(key, value);
    }

    /**
     * 属性を返す. 未設定のキーはdefaultValueを返す.
     */
    public Object getAttribute(String key, Object defaultValue) {
        return mAttributes.containsKey(key) ? mAttributes.get(key) : defaultValue;
    }

    /**
     * 種類ごとのトラッカーを返す. 初回に生成したものを使い回す.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }

    /**
     * このデバイスで使えるトリガーの一覧を返す.
     * Bluetoothアダプタが無ければBLUETOOTH、テレフォニー機能が無ければSMSを除く.
     */
    public List<TriggerType> getAvailabeTriggerTypes() {
        List<TriggerType> triggerTypes = new ArrayList<TriggerType>();
        for (TriggerType triggerType : TriggerType.values()) {
            if (triggerType == TriggerType.BLUETOOTH && BluetoothAdapter.getDefaultAdapter() == null) {
                LogUtil.d(TAG, "[getAvailabeTriggerTypes] Trigger excluded 'BLUETOOTH'.");
                continue;
            }
            if (triggerType == TriggerType.SMS
                    && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                LogUtil.d(TAG, "[getAvailabeTriggerTypes] Trigger excluded 'SMS'.");
                continue;
            }
            triggerTypes.add(triggerType);
        }
        return triggerTypes;
    }
}
