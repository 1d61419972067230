/*
 * Changes one device setting per action: name picks an Item through fromKey and value holds the
 * new setting in a per-item string format. exec switches on the item and calls the matching
 * platform API, writes Settings.System, or goes through the reflective invoke helper for methods
 * reached by name. Volume takes a JSON object; brightness packs mode and level into one string.
 * exec returns a default response except when tethering is asked with Bluetooth off; parse,
 * reflection and lookup failures are thrown, not returned.
 */
package com.calvetia.content;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.calvetia.R;
import com.calvetia.annotation.TaskAction;
import com.calvetia.fragment.dialog.SettingsActionInputDialog;
import com.calvetia.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.m2.enums.Flg;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 設定変更アクションコンテント
 */
@TaskAction(actionType = CalvetiaContent.Action.ActionType.SETTINGS
        , dialogClass = SettingsActionInputDialog.class)
public class SettingsAction extends Action {

    public static final String TAG = SettingsAction.class.getSimpleName();

    /**
     * Each item pairs a stored code with the key matched against name, plus label and icon
     * resources; codes are not contiguous, and fromKey matches on key only.
     */
    public static enum Item {
        WIFI(1, SETTINGS_KEY_WIFI
                , R.string.label_settings_item_wifi
                , R.drawable.ic_wifi_black_48dp)

        , BLUETOOTH(2, SETTINGS_KEY_BLUETOOTH
                , R.string.label_settings_item_bluetooth
                , R.drawable.ic_bluetooth_black_48dp)

        , AUTOSYNC(3, SETTINGS_KEY_AUTOSYNC
                , R.string.label_settings_item_autosync
                , R.drawable.ic_sync_black_48dp)

        , VOLUME(4, SETTINGS_KEY_VOLUME
                , R.string.label_settings_item_volume
                , R.drawable.ic_volume_mute_black_48dp)

        , RINGERMODE(6, SETTINGS_NAME_RINGERMODE
                , R.string.label_settings_item_ringermode
                , R.drawable.ic_phone_android_black_48dp)

        , BRIGHTNESS(7, SETTINGS_NAME_BRIGHTNESS
                , R.string.label_settings_item_brightness
                , R.drawable.ic_brightness_medium_black_48dp)

        , ROTATE(8, SETTINGS_NAME_ROTATE
                , R.string.label_settings_item_rotate
                , R.drawable.ic_screen_rotation_black_48dp)

        , MBDATA(9, SETTINGS_NAME_MBDATA
                , R.string.label_settings_item_mbdata
                , R.drawable.ic_phone_android_black_48dp)

        , SLEEP(11, SETTINGS_NAME_SLEEP
                , R.string.label_settings_item_sleep
                , R.drawable.ic_brightness_2_black_48dp)

        , WIFIAP(12, SETTINGS_NAME_WIFIAP
                , R.string.label_settings_item_wifiap
                , R.drawable.ic_wifi_tethering_black_48dp)

        , BLUETOOTHTETHERING(13, SETTINGS_NAME_BLUETOOTH_TETHERING
                , R.string.label_settings_item_bluetoothtethering
                , R.drawable.ic_wifi_tethering_black_48dp);

        private int code;
        private String key;
        private int labelResId;
        private int iconResId;

        Item(int code, String key, int labelResId, int iconResId) {
            this.code = code;
            this.key = key;
            this.labelResId = labelResId;
            this.iconResId = iconResId;
        }

        public int getCode() {
            return code;
        }

        public String getKey() {
            return key;
        }

        public int getLabelResId() {
            return labelResId;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getLabel(Context context) {
            return context.getString(labelResId);
        }

        /**
         * Linear scan returning the first item whose key equals the argument, or null for an
         * unknown or null key.
         */
        public static Item fromKey(String key) {
            for (Item item : Item.values()) {
                if (item.getKey().equals(key)) return item;
            }
            return null;
        }
    }

    // [PUBLIC PROPERTIES]-------------------------------------------------------------------------
    /** 設定項目キー */
    @SerializedName(NAME)
    public String name;

    /** 設定値 */
    @SerializedName(VALUE)
    public String value;

    // [PRIVATE METHODS]---------------------------------------------------------------------------
    private void setBluetoothTethering(Context context, boolean value) throws Exception {
        // The class is looked up by name at runtime; its (Context, ServiceListener) constructor is
        // made accessible and called with a null listener.
        Class<?> classBluetoothPan = Class.forName("android.bluetooth.BluetoothPan");

        Constructor<?> ctor = classBluetoothPan.getDeclaredConstructor(Context.class, BluetoothProfile.ServiceListener.class);
        ctor.setAccessible(true);
        Object instance = ctor.newInstance(context, null);

        // Passes instance.getClass(), so only methods declared on the runtime class are searched.
        invoke(instance.getClass(), instance, "setBluetoothTethering",
                new Object[]{ new Boolean(value) });
    }

    /**
     * source is a JSON object mapping VolumeSettings names to volume strings, e.g. {"MUSIC":"7"}
     * sets the music stream to 7.
     */
    private void changeVolume(Context context, String source) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Gson gson = new Gson();

        Map<String, String> map = gson.fromJson(source, Map.class);
        for( String key : map.keySet() ){
            // A value that is not an integer string throws NumberFormatException and stops the
            // remaining streams.
            int value = Integer.parseInt(map.get(key));

            LogUtil.d(TAG, "Strem type & value -> key: " + key + ", value: " + value);

            // Names must match a constant exactly, including case, or valueOf throws
            // IllegalArgumentException.
            VolumeSettings volKey = VolumeSettings.valueOf(key);

            switch (volKey) {
                case ALARM:
                    // FLAG_SHOW_UI shows the system volume panel for each stream changed.
                    am.setStreamVolume(AudioManager.STREAM_ALARM, value, AudioManager.FLAG_SHOW_UI);
                    break;
                case DTMF:
                    am.setStreamVolume(AudioManager.STREAM_DTMF, value, AudioManager.FLAG_SHOW_UI);
                    break;
                case MUSIC:
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_SHOW_UI);
                    break;
                case NOTIFICATION:
                    am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, value, AudioManager.FLAG_SHOW_UI);
                    break;
                case RING:
                    am.setStreamVolume(AudioManager.STREAM_RING, value, AudioManager.FLAG_SHOW_UI);
                    break;
                case SYSTEM:
                    am.setStreamVolume(AudioManager.STREAM_SYSTEM, value, AudioManager.FLAG_SHOW_UI);
                    break;
                case VOICE_CALL:
                    am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, value, AudioManager.FLAG_SHOW_UI);
                    break;
                default:
                    break;
            }
        }
    }

    private void invoke(Class<?> targetClass, Object target, String methodName, Object[] args) {
        try {
            // Confirms the class can be loaded by name; ClassNotFoundException is rethrown as
            // IllegalArgumentException.
            Class.forName(targetClass.getName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }

        // getDeclaredMethods includes non-public methods of this class but no inherited ones.
        Method method[] = targetClass.getDeclaredMethods();
        for (Method m : method) {
            LogUtil.d(TAG, "method name " + m.getName());

            // The first method with a matching name is called whatever its parameters, so args
            // must fit that method; any invoke failure is wrapped in IllegalArgumentException.
            if (m.getName().equals(methodName)) {
                LogUtil.d(TAG, "invoke method -> " + m.getName());
                try {
                    m.invoke(target, args);
                } catch (Exception e) {
                    throw new IllegalArgumentException(e);
                }
                return;
            }
        }

        throw new IllegalArgumentException("There is no method '" + methodName + "'");
    }

    public static final String NAME = "name";

    public static final String VALUE = "value";

    /**
     * These strings are the Item keys compared exactly with the stored name, so changing one
     * breaks lookup of actions already saved with it.
     */
    public static final String SETTINGS_NAME_ROTATE = "rotate";
    public static final String SETTINGS_NAME_SLEEP = "sleep";
    public static final String SETTINGS_NAME_RINGERMODE = "ringermode";
    public static final String SETTINGS_NAME_MBDATA = "mbdta";
    public static final String SETTINGS_NAME_WIFIAP = "wifiap";
    public static final String SETTINGS_NAME_BLUETOOTH_TETHERING = "bluetooth_tethering";
    public static final String SETTINGS_NAME_BRIGHTNESS = "brightness";
    public static final String SETTINGS_KEY_WIFI = "wifi";
    public static final String SETTINGS_KEY_BLUETOOTH = "bluetooth";
    public static final String SETTINGS_KEY_AUTOSYNC = "autosync";
    public static final String SETTINGS_KEY_VOLUME = "volume";
    public static final String SETTINGS_KEY_FLIGHTMODE = "flightmode";

    /**
     * Constant names double as the JSON keys read by changeVolume.
     */
    public static enum VolumeSettings {
        ALARM,
        DTMF,
        MUSIC,
        NOTIFICATION,
        RING,
        SYSTEM,
        VOICE_CALL
    }

    @Override
    public ActionResponse exec(Context context) {
        LogUtil.d(TAG, "[exec] start. key=" + name + ", value=" + value);

        Item item = Item.fromKey(name);

        // name must match an Item key: fromKey returns null otherwise, and switching on null
        // throws NullPointerException.
        switch (item) {
            case WIFI: {
                // Only the Flg.ON code enables; any other value, null included, disables.
                boolean enable = Flg.ON.getCode().equals(value);
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wm.setWifiEnabled(enable);
                LogUtil.d(TAG, "[exec] wifi enable: " + enable);
                break;
            }

            case BLUETOOTH: {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                if (Flg.ON.getCode().equals(value)) {
                    adapter.enable();
                } else {
                    adapter.disable();
                }

                LogUtil.d(TAG, "[exec] bluetooth enable: " + Flg.ON.getCode().equals(value));
                break;
            }

            case AUTOSYNC: {
                boolean enable = Flg.ON.getCode().equals(value);
                // Changes the device-wide auto-sync switch, not one account's sync.
                ContentResolver.setMasterSyncAutomatically(enable);
                LogUtil.d(TAG, "[exec] autosync: " + enable);
                break;
            }

            case VOLUME: {
            	changeVolume(context, value);
                break;
            }

            case SLEEP:
                // スクリーンオフまでの時間を設定ミリ秒で設定する
                LogUtil.d(TAG, "set SCREEN_OFF_TIMEOUT:" + value);
                // value is a timeout in milliseconds and must be an integer string.
                int ms = Integer.parseInt(value);
                // Zero or negative input is replaced by the fixed value below instead of being
                // written.
                if (ms < 1) {
                    ms = 1471228928;
                }
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, ms);
                break;

            case RINGERMODE:
                // "1" normal, "2" vibrate, "3" silent; any other value keeps 0, the constant
                // AudioManager uses for silent.
                int ringerMode = 0;
                if (value.equals("1")) {
                    ringerMode = AudioManager.RINGER_MODE_NORMAL; //サウンド
                } else if (value.equals("2")) {
                    ringerMode = AudioManager.RINGER_MODE_VIBRATE; //バイブ
                } else if (value.equals("3")) {
                    ringerMode = AudioManager.RINGER_MODE_SILENT; //マナー
                }
                AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                audio.setRingerMode(ringerMode);
                 LogUtil.d(TAG, "[exec] ringermode mode: " + value);
                break;
            case MBDATA:
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Compares with the literal "1" rather than the Flg.ON code.
                invoke(ConnectivityManager.class, cm, "setMobileDataEnabled", new Object[]{"1".equals(value)});
                break;
            case ROTATE:
                // The integer is written as is, e.g. "1" turns accelerometer rotation on and "0"
                // off.
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, Integer.parseInt(value));
                break;
            case WIFIAP:
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // The first argument, a configuration, is passed as null; the second is the on/off
                // flag.
                invoke(WifiManager.class, wifiManager, "setWifiApEnabled", new Object[]{null, Flg.ON.getCode().equals(value)});
                break;
            case BLUETOOTHTETHERING:

                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // With the adapter off, a FAILED response is returned and no tethering change is
                // tried.
                if (!adapter.isEnabled()) {
                    ActionResponse response = new ActionResponse();
                    response.status = ActionResponse.FAILED;
                    response.errorMessage = context.getString(R.string.task_err_settings_bluetooth_disabled);
                    return response;
                }
                try {
                    setBluetoothTethering(context, Flg.ON.getCode().equals(value));
                } catch(Exception e) {
                    // Reflection failures are rethrown unchecked, so exec throws instead of
                    // returning FAILED.
                    throw new RuntimeException(e);
                }

                break;
            case BRIGHTNESS: // value: 先頭1文字が明るさモード、残りが明るさの値
                // E.g. "1200" gives mode 1 and brightness 200; an empty value throws
                // StringIndexOutOfBoundsException.
                String brightMode = value.substring(0, 1);
                String brightValue  = value.substring(1);
                LogUtil.d(TAG, "[exec] changed settings -> Settings.System.SCREEN_BRIGHTNESS_MODE: " + brightMode);
                LogUtil.d(TAG, "[exec] changed settings -> Settings.System.SCREEN_BRIGHTNESS: " + brightValue);
                // Mode is written before the level, and both parts must parse as integers.
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Integer.parseInt(brightMode));
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Integer.parseInt(brightValue));
                break;
            default:
                break;
        }
        LogUtil.d("Settings", "[exec] end");

        // Reached by every case except the Bluetooth-disabled early return; a thrown exception
        // skips it.
        return new ActionResponse();
    }
}
