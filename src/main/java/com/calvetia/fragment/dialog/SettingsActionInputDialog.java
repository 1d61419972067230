/*
 * Edits one settings action: the user picks a system setting (an on/off toggle, ringer mode,
 * brightness, per-stream volume or screen sleep time) and sets its target value, which
 * getInputData hands back as a "name"/"value" Bundle. onCreate finds the body views and opens a
 * SettingPicker when the label row is tapped. The picker's onDismiss, or onCreateView when
 * arguments carry a saved name and value, calls getSettingsChildView to inflate that item's sub
 * view. The picker or the arguments set mKey, while each sub view's listeners keep mValue current
 * in an item-specific encoding. Brightness changes are written to system settings at once as a
 * preview, and resutoreSettings writes a snapshot from savedSettings back when the dialog is
 * dismissed.
 */
package com.calvetia.fragment.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.SettingsAction;
import com.calvetia.util.LogUtil;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.m2.enums.Flg;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the chosen item in mKey and its encoded value in mValue. The views are found in onCreate,
 * so onCreateView and the picker can use them, and both set the sub view through
 * getSettingsChildView.
 */
public class SettingsActionInputDialog extends ActionInputDialog {
    public static final String TAG = SettingsActionInputDialog.class
            .getSimpleName();
    TextView labelView;
    ImageView iconView;
    LinearLayout subViewLayout;
    /**
     * Key of the selected settings item. It stays null until the picker returns a selection or the
     * arguments supply a non-empty name, and getInputData returns nothing while it is empty.
     */
    String mKey;
    /**
     * Encoded target value for mKey. Each item uses its own format, such as the ON/OFF code,
     * "1"-"3" for ringer mode, a mode digit plus a level for brightness, a JSON map for volume, or
     * "-1" or a millis string for sleep.
     */
    String mValue;
    /**
     * Bundle key of the brightness snapshot that getSettingsChildView stores and resutoreSettings
     * reads back.
     */
    public static final String KEY_TMP_BRIGHTNESS = "brightness_init_value_brightness";
    /**
     * Snapshot of system settings taken before any live preview. It lives only in this instance
     * and is not written to the saved instance state.
     */
    private Bundle savedSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any sub view is built, because the brightness branch of
        // getSettingsChildView reads and writes it.
        savedSettings = new Bundle();
        // The views are looked up here rather than in onCreateView, so labelView, iconView and
        // subViewLayout already exist when onCreateView and the picker's onDismiss use them.
        view = getBodyView();
        labelView = (TextView) view.findViewById(R.id.dialog_action_settings_label);
        iconView = (ImageView) view.findViewById(R.id.dialog_action_settings_icon);
        subViewLayout = (LinearLayout) view.findViewById(R.id.dialog_action_settings_inview);
        View iconLabelGroupView = view.findViewById(R.id.dialog_action_settings_property);
        // Tapping the icon and label row opens the picker, which reports its choice back through
        // its own onDismiss.
        iconLabelGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingSelectDialog f = new SettingPicker();
                // The target fragment is how SettingPicker.onDismiss finds this dialog, so the
                // picker must always be shown with this call first.
                f.setTargetFragment(SettingsActionInputDialog.this, 0);
                f.show(getFragmentManager(), "");
            }
        });
    }

    /**
     * The setting picker of this dialog, its target. A public static class, so that the framework
     * can make it again when it restores the screen.
     */
    public static class SettingPicker extends SettingSelectDialog {
        /**
         * Runs when the picker closes. A selected item replaces the owner's key, label, icon and
         * sub view, and the dialog then closes as usual.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            SettingsActionInputDialog owner = (SettingsActionInputDialog) getTargetFragment();
            SettingsAction.Item selectedItem = getSelectedItem();
            // Closing the picker without a choice leaves the owner's key, value and sub view as
            // they were.
            if (selectedItem != null) {
                owner.mKey = selectedItem.getKey();
                owner.labelView.setText(selectedItem.getLabel(getActivity()));
                owner.iconView.setImageResource(selectedItem.getIconResId());
                // Building the sub view also resets owner.mValue to the new item's starting value,
                // so a value from the previous item is not kept.
                View childView = owner.getSettingsChildView(selectedItem);
                // The layout only ever holds one sub view. The old one is removed before the new
                // one is added.
                owner.subViewLayout.removeAllViews();
                owner.subViewLayout.addView(childView);
            }
            super.onDismiss(dialog);
        }
    }

    /**
     * Shows the default label and icon, then restores a saved action when the arguments hold both
     * "name" and "value", checking or moving the sub view's widgets to match the stored value.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        LogUtil.d(TAG, "[onCreateView]");
        // dialog bodyのラベル、アイコンなど設定
        labelView.setText(R.string.label_settings_item_default);
        // These defaults stay on screen when there are no arguments or either string is empty. In
        // that case mKey stays null and getInputData returns null.
        iconView.setImageResource(R.drawable.ic_settings_black_48dp);
        Bundle args = getArguments();
        if (args != null) {
            String argsName = args.getString("name");
            String argsValue = args.getString("value");

            // Both strings must be non-empty. A name with an empty value is treated like no
            // arguments at all.
            if (!TextUtils.isEmpty(argsName) && !TextUtils.isEmpty(argsValue)) {
                SettingsAction.Item item = SettingsAction.Item.fromKey(argsName);

                // ラベル、アイコン設定
                labelView.setText(item.getLabel(getActivity()));
                iconView.setImageResource(item.getIconResId());

                // 各設定項目毎のViewを構成、取得
                View childView = getSettingsChildView(item);

                switch (item) {
                case AUTOSYNC:
                case BLUETOOTH:
                case WIFI:
                case ROTATE:
                case MBDATA:
                case WIFIAP:
                case BLUETOOTHTETHERING:
                    // Only a value equal to the ON code checks "on". Any other value, including
                    // unexpected ones, checks "off".
                    if (argsValue.equals(Flg.ON.getCode())) {
                        ((RadioButton) (childView
                                .findViewById(R.id.dialog_action_settings_sub_to_on))).setChecked(true);
                    } else {
                        ((RadioButton) (childView
                                .findViewById(R.id.dialog_action_settings_sub_to_off))).setChecked(true);
                    }
                    break;
                case RINGERMODE:
                    // Codes "1", "2" and "3" select the same radio ids that the ringer-mode
                    // listener maps back to those codes. Any other value leaves no radio checked
                    // by this code.
                    if (argsValue.equals("1")) {
                        ((RadioButton) (childView
                                .findViewById(R.id.dialog_action_settings_sub_3_normal))).setChecked(true);
                    }else if (argsValue.equals("2")) {
                        ((RadioButton) (childView
                                .findViewById(R.id.dialog_action_settings_sub_3_manar))).setChecked(true);
                    }else if (argsValue.equals("3")) {
                        ((RadioButton) (childView
                                .findViewById(R.id.dialog_action_settings_sub_3_silent))).setChecked(true);
                    }
                    break;
                case BRIGHTNESS:
                    // The first character is the mode digit and the rest is the level. For
                    // example, "1100" ticks the automatic box with the bar at 100, and "056"
                    // leaves it unticked with the bar at 56. Checking the box or moving the bar
                    // runs the listeners from getSettingsChildView, which write to system settings
                    // at once. A non-numeric value makes parseInt throw.
                    String mode = argsValue.substring(0, 1);
                    String brightness = argsValue.substring(1);
                    ((CheckBox) childView
                            .findViewById(R.id.dialog_action_settings_sub_brightness_mode))
                            .setChecked(Integer.parseInt(mode) == 1 ? true
                                    : false);
                    ((SeekBar) childView
                            .findViewById(R.id.dialog_action_settings_sub_brightness_brightness))
                            .setProgress(Integer.parseInt(brightness));
                    break;
                case VOLUME:
                    // settingsAction.value -> {"ALARM":"59","MUSIC":"59","NOTIFICATION":"100","VOICE_CALL":"59"}
                    // argsValueをMapに展開
                    // This result is only logged. restoreVolumeView parses argsValue again on its
                    // own.
                    Map<String, String> volValues = new Gson().fromJson(argsValue, Map.class);
                    LogUtil.d(TAG, "volValues: " + volValues);

                    // ボリューム設定のViewを初期化
                    restoreVolumeView(childView, argsValue);
                    break;
                case SLEEP:
                    // "-1" ticks the disable box; any other value selects its entry of the millis
                    // array.
                    if (argsValue.equals("-1")) {
                        ((CheckBox) childView
                                .findViewById(R.id.dialog_action_input_settings_sleep_disable)).setChecked(true);
                    } else {
                        ((Spinner) childView
                                .findViewById(R.id.dialog_action_input_settings_sleep_time))
                                .setSelection(Arrays.asList(getResources().getStringArray(
                                        R.array.sleep_time_millis_values)).indexOf(argsValue));
                    }
                    break;

                default:
                    break;
                }

                // Replaces the default or any earlier sub view with the one that was just
                // restored.
                subViewLayout.removeAllViews();
                subViewLayout.addView(childView);
                // 初期値セット
                this.mKey = argsName;
                // Assigned after the widgets are restored because setChecked and setProgress can
                // run listeners that rewrite mValue. Setting it last makes the stored value win.
                this.mValue = argsValue;
            }

        }

        // The widgets are all set up, so the parent class now builds and returns the dialog's
        // view.
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    /**
     * Inflates the sub view for one item and sets mValue to that item's starting value. It
     * attaches listeners that keep mValue in step with the widgets, and for brightness they also
     * preview changes on the device. Items with no case here throw IllegalArgumentException, so
     * both callers can only pass the items listed.
     */
    View getSettingsChildView(SettingsAction.Item item) {
        View childView = null;
        switch (item) {
        case RINGERMODE:
            childView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_action_settings_sub_3, null);
            RadioGroup modeChangeRadioGroup = (RadioGroup) childView
                    .findViewById(R.id.dialog_action_settings_sub_3_modechange);
            modeChangeRadioGroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group,
                                int checkedId) {
                            // Maps each radio id to the code that onCreateView reads back: normal
                            // is "1", manar is "2" and silent is "3".
                            if (checkedId == R.id.dialog_action_settings_sub_3_normal) {
                                mValue = "1";
                            } else if (checkedId == R.id.dialog_action_settings_sub_3_manar) {
                                mValue = "2";
                            } else if (checkedId == R.id.dialog_action_settings_sub_3_silent) {
                                mValue = "3";
                            }
                        }

                    });
            // The value starts at "1", the normal-mode code, until a radio change replaces it.
            mValue = "1";
            break;
        case AUTOSYNC:
        case BLUETOOTH:
        case WIFI:
        case ROTATE:
        case MBDATA:
        case WIFIAP:
        case BLUETOOTHTETHERING:
            childView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_action_settings_sub_1, null);
            RadioGroup onOffRadioGroup = (RadioGroup) childView
                    .findViewById(R.id.dialog_action_settings_sub_onoff_radio);
            onOffRadioGroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup group,
                                int checkedId) {
                            // Only the off button gives the OFF code. Any other checked id counts
                            // as on.
                            if (checkedId == R.id.dialog_action_settings_sub_to_off) {
                                mValue = Flg.OFF.getCode();
                            } else {
                                mValue = Flg.ON.getCode();
                            }
                        }
                    });
            // The value starts at the OFF code until the user changes the radio group.
            mValue = Flg.OFF.getCode();
            break;
        case BRIGHTNESS:
            // brightness
            View childViewBrightness = LayoutInflater.from(getActivity())
                    .inflate(R.layout.dialog_action_settings_sub_brightness,
                            null);
            final SeekBar brightnessBar = (SeekBar) childViewBrightness
                    .findViewById(R.id.dialog_action_settings_sub_brightness_brightness);
            final CheckBox mode = (CheckBox) childViewBrightness
                    .findViewById(R.id.dialog_action_settings_sub_brightness_mode);

            // Reads the device's current brightness mode and level, so the view starts from the
            // live state.
            int prefBrightnessMode;
            int prefBrightness;
            try {
                prefBrightnessMode = Settings.System.getInt(getActivity()
                        .getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE);

                prefBrightness = Settings.System.getInt(getActivity()
                        .getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS);

            } catch (Settings.SettingNotFoundException e) {
                // A missing system setting becomes an unchecked exception, so the brightness view
                // cannot be built.
                throw new RuntimeException(e);
            }
            // prefBrightnessModeとprefBrightnessを文字列ペアにして戻せるようにする
            // mode = 1, bright = 100 --> 1100
            // mode = 0, bright = 56 --> 056
            String saveValue = "" + prefBrightnessMode + prefBrightness;
            // This snapshot is what resutoreSettings writes back when the dialog closes, so the
            // live edits made by the listeners below are undone unless the action runs again
            // later. It is taken the first time the brightness view is built, so choosing
            // brightness again from the picker keeps the values from before any preview.
            if (!savedSettings.containsKey(KEY_TMP_BRIGHTNESS)) {
                savedSettings.putString(KEY_TMP_BRIGHTNESS, saveValue);
            }
            // The value starts at the current system state, so saving without touching anything
            // records the brightness already in use.
            mValue = saveValue;

            // The progress and checkbox are set before the listeners are attached below, so these
            // first values do not write to system settings.
            brightnessBar.setProgress(prefBrightness);
            // Mode 1 is automatic. The bar is disabled in that mode, the same rule that the
            // checkbox listener applies.
            if (prefBrightnessMode == 1) {
                brightnessBar.setEnabled(false);
                mode.setChecked(true);
            } else {
                brightnessBar.setEnabled(true);
                mode.setChecked(false);
            }

            brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // The bar is only enabled in manual mode, so its value always starts with the
                // manual digit "0". For example, lifting the finger at 120 stores "0120", which
                // decodes to mode 0 and level 120.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // 各トラッキング終了毎にmode　＋seekbarの値を文字列に格納
                    mValue = "0" + seekBar.getProgress();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    // Every progress step, including during a drag, writes the level straight to
                    // system settings so the user sees it. resutoreSettings puts the snapshot back
                    // on dismiss.
                    Log.d(TAG, "[onProgressChanged] value:" + progress);
                    Settings.System.putInt(getActivity()
                            .getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, progress);
                }
            });

            mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    brightnessBar.setEnabled(!isChecked);
                    // SCREEN_BRIGHTNESS_MODE_AUTOMATIC is 1 and MANUAL is 0, which gives the
                    // single leading digit. For example, ticking the box with the bar at 80
                    // applies automatic mode and stores "180".
                    int modeVal = isChecked ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                            : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
                    Settings.System.putInt(getActivity()
                            .getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE, modeVal);
                    mValue = "" + modeVal + brightnessBar.getProgress();
                }
            });
            childView = childViewBrightness;
            break;

        // Volume has its own builder, and onCreateView restores it separately through
        // restoreVolumeView.
        case VOLUME:
            // アラーム、着メロ、通知、通信の設定するアクション
            childView = initVolumeView();

            break;
        case SLEEP:
            View sleepView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_action_input_settings_sleep, null);
            final CheckBox disableChkBox = (CheckBox) sleepView
                    .findViewById(R.id.dialog_action_input_settings_sleep_disable);
            final Spinner sleepTimeSpinner = (Spinner) sleepView
                    .findViewById(R.id.dialog_action_input_settings_sleep_time);
            disableChkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            // The millis array is indexed by spinner position, so it is read as
                            // parallel to the spinner's entries.
                            String[] sleepTimeMillisValues = getResources()
                                    .getStringArray(
                                            R.array.sleep_time_millis_values);
                            int index = sleepTimeSpinner
                                    .getSelectedItemPosition();
                            // While the disable box is ticked the spinner is off and the value is
                            // "-1". Unticking it takes the millis string at the current spinner
                            // position.
                            sleepTimeSpinner.setEnabled(!isChecked);
                            mValue = isChecked ? "-1" : sleepTimeMillisValues[index];
                            LogUtil.d(TAG, "value:" + mValue);
                        }
                    });
            sleepTimeSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                View view, int position, long id) {
                            String[] sleepTimeMillisValues = getResources()
                                    .getStringArray(
                                            R.array.sleep_time_millis_values);
                            // The spinner's first selection call comes after a restored "-1"
                            // ticked the disable box, which it keeps.
                            mValue = disableChkBox.isChecked() ? "-1" : sleepTimeMillisValues[position];
                            LogUtil.d(TAG, "value:" + mValue);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

            childView = sleepView;
            break;
        default:
            // Any item with no case here cannot be shown.
            throw new IllegalArgumentException("不正なアイテムです。 item: " + item.name());
        }
        return childView;
    }

    /**
     * Marks the action produced by this dialog as a settings action.
     */
    @Override
    public CalvetiaContent.Action.ActionType getActionType() {
        return CalvetiaContent.Action.ActionType.SETTINGS;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.dialog_title_action_settings);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_action_input_settings;
    }

    /**
     * Returns the key and encoded value, or null while either is empty. For example, a picker
     * closed without a selection leaves mKey null and gives null.
     */
    @Override
    protected Bundle getInputData() {
        LogUtil.d(TAG, "[getInputData]");
        Bundle bundle = null;
        if (!TextUtils.isEmpty(mKey) && !TextUtils.isEmpty(mValue)) {
            bundle = new Bundle();
            bundle.putString("name", mKey);
            bundle.putString("value", mValue);
            LogUtil.d(TAG, "[getInputData] return data -> " + bundle);
        }
        return bundle;
    }

    /**
     * Brightness is reverted before the parent's dismiss handling, whether or not the action is
     * saved.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        resutoreSettings();
        super.onDismiss(dialog);
    }

    /**
     * Does nothing when no item was chosen. Otherwise it writes a stored brightness snapshot back
     * to system settings.
     */
    private void resutoreSettings() {
        // 設定を前の状態に戻して終了する
        if (!TextUtils.isEmpty(mKey)){
            // The snapshot exists once getSettingsChildView has built the brightness view, even
            // if another item was picked after it.
            if (savedSettings.containsKey(KEY_TMP_BRIGHTNESS)){
                String value = savedSettings.getString(KEY_TMP_BRIGHTNESS);
                // The snapshot has the same layout as the brightness value. For example, "056"
                // gives mode 0 and level 56, and "1100" gives mode 1 and level 100.
                String mode = value.substring(0, 1);
                String brightness = value.substring(1);
                Settings.System.putInt(getActivity().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE, Integer.parseInt(mode));
                Settings.System.putInt(getActivity().getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        Integer.parseInt(brightness));
            }
        }
    }

    /**
     * Builds the four stream rows (alarm, music, notification and voice call). Each row has a bar,
     * an enable checkbox and a "level/max" label, and mValue is kept as a JSON map holding only
     * the checked streams.
     */
    private View initVolumeView() {
        View volumeView = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_action_input_settings_volume, null);

        final SeekBar alarmSeekBar = (SeekBar) volumeView
                .findViewById(R.id.action_settings_volume_alarm_volume);
        final SeekBar musicSeekBar = (SeekBar) volumeView
                .findViewById(R.id.action_settings_volume_music_volume);
        final SeekBar notifSeekBar = (SeekBar) volumeView
                .findViewById(R.id.action_settings_volume_notification_volume);
        final SeekBar voiceSeekBar = (SeekBar) volumeView
                .findViewById(R.id.action_settings_volume_voice_volume);
        final CheckBox alarmEnable = (CheckBox) volumeView
                .findViewById(R.id.action_settings_volume_alarm_enable);
        final CheckBox musicEnable = (CheckBox) volumeView
                .findViewById(R.id.action_settings_volume_music_enable);
        final CheckBox notifEnable = (CheckBox) volumeView
                .findViewById(R.id.action_settings_volume_notification_enable);
        final CheckBox voiceEnable = (CheckBox) volumeView
                .findViewById(R.id.action_settings_volume_voice_enable);
        final TextView alarmLevel = (TextView) volumeView
                .findViewById(R.id.action_settings_volume_alarm_level);
        final TextView musicLevel = (TextView) volumeView
                .findViewById(R.id.action_settings_volume_music_level);
        final TextView notifLevel = (TextView) volumeView
                .findViewById(R.id.action_settings_volume_notif_level);
        final TextView voiceLevel = (TextView) volumeView
                .findViewById(R.id.action_settings_volume_voice_level);
        // The AudioManager supplies both the range and the current level of each stream.
        AudioManager am = (AudioManager) getActivity().getSystemService(
                Context.AUDIO_SERVICE);

        final int ALARM_MAX_VOLUME = am
                .getStreamMaxVolume(AudioManager.STREAM_ALARM);
        final int MUSIC_MAX_VOLUME = am
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final int NOTIF_MAX_VOLUME = am
                .getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        final int VOICE_MAX_VOLUME = am
                .getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // Each bar runs from 0 to its stream's maximum, so a progress value is a volume index for
        // that stream.
        alarmSeekBar.setMax(ALARM_MAX_VOLUME);
        musicSeekBar.setMax(MUSIC_MAX_VOLUME);
        notifSeekBar.setMax(NOTIF_MAX_VOLUME);
        voiceSeekBar.setMax(VOICE_MAX_VOLUME);

        /*
         * プリフェレンスは使わない
         * 今現在設定されている値をViewに設定する
         * 保存ボタンを押下した時に、Viewで選択された値をAction.Valueに保存することとする
         */
        int volAlarm = am
                .getStreamVolume(AudioManager.STREAM_ALARM);
        int volMusic = am
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        int volNotif = am
                .getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int volVoice = am
                .getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        alarmSeekBar.setProgress(volAlarm);
        musicSeekBar.setProgress(volMusic);
        notifSeekBar.setProgress(volNotif);
        voiceSeekBar.setProgress(volVoice);

        // Labels read "current/max". For example, an alarm stream at 5 out of 7 shows "5/7".
        alarmLevel.setText(volAlarm
                + "/" + String.valueOf(ALARM_MAX_VOLUME));

        musicLevel.setText(volMusic
                + "/" + String.valueOf(MUSIC_MAX_VOLUME));

        notifLevel.setText(volNotif
                + "/" + String.valueOf(NOTIF_MAX_VOLUME));

        voiceLevel.setText(volVoice
                + "/" + String.valueOf(VOICE_MAX_VOLUME));

        // All bars start disabled. A stream is only recorded after its checkbox enables it, so
        // the value starts with no stream.
        mValue = "{}";
        alarmSeekBar.setEnabled(false);
        musicSeekBar.setEnabled(false);
        notifSeekBar.setEnabled(false);
        voiceSeekBar.setEnabled(false);

        // One listener serves all four bars. On each change it rebuilds the map from scratch using
        // only the checked streams, with volumes as strings. For example, alarm checked at 5 and
        // music checked at 3 gives {"ALARM":"5","MUSIC":"3"}, and the key order is not fixed.
        SeekBar.OnSeekBarChangeListener volumeLister = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                Map<String, String> values = new HashMap<String, String>();

                if (alarmEnable.isChecked()) {
                    values.put(SettingsAction.VolumeSettings.ALARM.name(),
                            Integer.toString(alarmSeekBar.getProgress()));
                }
                if (musicEnable.isChecked()) {
                    values.put(SettingsAction.VolumeSettings.MUSIC.name(),
                            Integer.toString(musicSeekBar.getProgress()));
                }
                if (notifEnable.isChecked()) {
                    values.put(SettingsAction.VolumeSettings.NOTIFICATION.name(),
                            Integer.toString(notifSeekBar.getProgress()));
                }
                if (voiceEnable.isChecked()) {
                    values.put(SettingsAction.VolumeSettings.VOICE_CALL.name(),
                            Integer.toString(voiceSeekBar.getProgress()));
                }

                // Only the label of the bar that moved is refreshed, using that stream's maximum.
                switch (seekBar.getId()) {
                case R.id.action_settings_volume_alarm_volume:
                    alarmLevel
                            .setText(progress + "/"
                                    + String.valueOf(ALARM_MAX_VOLUME));
                    break;
                case R.id.action_settings_volume_music_volume:
                    musicLevel
                            .setText(progress + "/"
                                    + String.valueOf(MUSIC_MAX_VOLUME));
                    break;
                case R.id.action_settings_volume_notification_volume:
                    notifLevel
                            .setText(progress + "/"
                                    + String.valueOf(NOTIF_MAX_VOLUME));
                    break;
                case R.id.action_settings_volume_voice_volume:
                    voiceLevel
                            .setText(progress + "/"
                                    + String.valueOf(VOICE_MAX_VOLUME));
                    break;
                default:
                    break;
                }

                Gson gson = new Gson();
                String json = gson.toJson(values);
                LogUtil.d(TAG, "json -> " + json);
                // dialog_action_input_settings_okに渡すvalueとして保存する
                mValue = json;

            }
        };
        alarmSeekBar.setOnSeekBarChangeListener(volumeLister);
        musicSeekBar.setOnSeekBarChangeListener(volumeLister);
        notifSeekBar.setOnSeekBarChangeListener(volumeLister);
        voiceSeekBar.setOnSeekBarChangeListener(volumeLister);

        // Clicking a checkbox turns its bar on or off and rebuilds the same JSON. Unchecking a
        // stream drops it from mValue, and unchecking all of them gives "{}".
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                switch (v.getId()) {
                case R.id.action_settings_volume_alarm_enable:
                    alarmSeekBar.setEnabled(checkBox.isChecked());
                    break;
                case R.id.action_settings_volume_music_enable:
                    musicSeekBar.setEnabled(checkBox.isChecked());
                    break;
                case R.id.action_settings_volume_notification_enable:
                    notifSeekBar.setEnabled(checkBox.isChecked());
                    break;
                case R.id.action_settings_volume_voice_enable:
                    voiceSeekBar.setEnabled(checkBox.isChecked());
                    break;
                default:
                    break;
                }
                // Builds the same map as the bar listener does, so both paths produce the same
                // format.
                Map<String, String> values = Maps.newHashMap();
                if (alarmEnable.isChecked()) {
                    values.put(SettingsAction.VolumeSettings.ALARM.name(),
                            Integer.toString(alarmSeekBar.getProgress()));
                }
                if (musicEnable.isChecked()) {
                    values.put(SettingsAction.VolumeSettings.MUSIC.name(),
                            Integer.toString(musicSeekBar.getProgress()));
                }
                if (notifEnable.isChecked()) {
                    values.put(SettingsAction.VolumeSettings.NOTIFICATION.name(),
                            Integer.toString(notifSeekBar.getProgress()));
                }
                if (voiceEnable.isChecked()) {
                    values.put(SettingsAction.VolumeSettings.VOICE_CALL.name(),
                            Integer.toString(voiceSeekBar.getProgress()));
                }

                Gson gson = new Gson();
                String json = gson.toJson(values);
                // dialog_action_input_settings_okに渡すvalueとして保存する
                mValue = json;

            }
        };

        alarmEnable.setOnClickListener(listener);
        musicEnable.setOnClickListener(listener);
        notifEnable.setOnClickListener(listener);
        voiceEnable.setOnClickListener(listener);
        return volumeView;

    }
    /**
     * Puts a saved volume JSON back onto a view from initVolumeView. Every key must be a
     * VolumeSettings name, or valueOf throws. Each checkbox is ticked through setChecked, which
     * does not fire its click listener, so the bar is enabled explicitly. setProgress does fire
     * the bar listener and rewrites mValue, and onCreateView sets mValue again afterwards.
     */
    private void restoreVolumeView(View view, String argsValue){
        final SeekBar alarmSeekBar = (SeekBar) view
                .findViewById(R.id.action_settings_volume_alarm_volume);
        final SeekBar musicSeekBar = (SeekBar) view
                .findViewById(R.id.action_settings_volume_music_volume);
        final SeekBar notifSeekBar = (SeekBar) view
                .findViewById(R.id.action_settings_volume_notification_volume);
        final SeekBar voiceSeekBar = (SeekBar) view
                .findViewById(R.id.action_settings_volume_voice_volume);
        final CheckBox alarmEnable = (CheckBox) view
                .findViewById(R.id.action_settings_volume_alarm_enable);
        final CheckBox musicEnable = (CheckBox) view
                .findViewById(R.id.action_settings_volume_music_enable);
        final CheckBox notifEnable = (CheckBox) view
                .findViewById(R.id.action_settings_volume_notification_enable);
        final CheckBox voiceEnable = (CheckBox) view
                .findViewById(R.id.action_settings_volume_voice_enable);
        // The stored volumes are quoted strings, so the map's values are read as strings, for
        // example "59".
        Map<String,String> volValues = new Gson().fromJson(argsValue, Map.class);
        for (String key : volValues.keySet()) {
            // Each value must be an integer string, or parseInt throws.
            int value = Integer.parseInt(volValues.get(key)) ;
            SettingsAction.VolumeSettings volumeSettings = SettingsAction.VolumeSettings.valueOf(key);
            switch (volumeSettings) {
            case ALARM:
                alarmEnable.setChecked(true);
                alarmSeekBar.setEnabled(true);
                alarmSeekBar.setProgress(value);
                break;
            case MUSIC:
                musicEnable.setChecked(true);
                musicSeekBar.setEnabled(true);
                musicSeekBar.setProgress(value);
                break;
            case NOTIFICATION:
                notifEnable.setChecked(true);
                notifSeekBar.setEnabled(true);
                notifSeekBar.setProgress(value);
                break;
            case VOICE_CALL:
                voiceEnable.setChecked(true);
                voiceSeekBar.setEnabled(true);
                voiceSeekBar.setProgress(value);
                break;
            default:
                break;
            }
        }
    }



}
