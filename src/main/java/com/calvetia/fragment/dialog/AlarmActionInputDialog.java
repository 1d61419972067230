/*
 * Action dialog for configuring an alarm's sound, volume, vibration and duration. onCreate builds
 * the body with getBodyView and looks up its widgets, then onCreateView restores earlier values
 * from the arguments. A separate AlarmSoundsDialogFragment, started with this fragment as its
 * target, returns the chosen sound through onActivityResult. On OK, getInputData packs title,
 * ringtone_uri, volume, vibration and time_ms into the bundle that ActionInputDialog forwards, and
 * it refuses when no sound has been chosen.
 */
package com.calvetia.fragment.dialog;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.LogUtil;
import com.m2.enums.Flg;

/**
 * 1)アラームサウンド選択
 * 2)音量
 * 3)バイブレーション
 * 4)時間
 *
 */
public class AlarmActionInputDialog extends ActionInputDialog  {

	public static final String TAG = CameraActionInputDialog.class.getSimpleName();

	/**
	 * Request code set on the sound picker's target-fragment link and checked in onActivityResult.
	 */
	public static final int REQUEST_CODE_SOUND_SELECT = 20001;
	
	TextView mAlarmTitleView;
	SeekBar mVolAdjustBar;
	CheckBox mVibeEnableCheck;
	Spinner mTimeSpinner;
	/**
	 * Both must be non-empty for getInputData to produce a bundle; they are set only from
	 * arguments or from a completed sound selection.
	 */
	private String mTitle, mRingtoneUri;
	
	/**
	 * Durations in milliseconds, stored as strings and indexed in parallel with mTimeSpinner's
	 * positions, as getInputData relies on.
	 */
	private String[] mTimeMilliValues;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Once view is set, getLayout returns it, so the later getBodyView call in onCreateDialog
		// reuses this instance and the widget references below remain the ones shown.
		view = getBodyView();
		
		// ----------------------------------------
		// 各ウィジェット参照の取得
		// ----------------------------------------
		View alarmSelectView = view.findViewById(R.id.dialog_action_alarm_select);
		mAlarmTitleView = (TextView)view.findViewById(R.id.dialog_action_alarm_title);
		mVolAdjustBar = (SeekBar)view.findViewById(R.id.dialog_action_alarm_volume);
		mVibeEnableCheck = (CheckBox)view.findViewById(R.id.dialog_action_alarm_vibration);
		mTimeSpinner = (Spinner)view.findViewById(R.id.dialog_action_alarm_time);

		// ----------------------------------------
		// リスナ登録
		// ----------------------------------------
		alarmSelectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSoundSelectDialog();
			}
		});
		
		mTimeMilliValues = this.getResources().getStringArray(R.array.alarm_time_millis_values);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d(TAG, "[onCreateView]");
		
		// ----------------------------------------
		// 前回の設定値を引きつぐ
		// ----------------------------------------
		Bundle args = this.getArguments();
		if (args != null) {
			String title = args.getString("title");
			String ringtoneUri = args.getString("ringtone_uri");
			String vibration = args.getString("vibration");
			// A missing duration defaults to 7000 ms, which is then matched against the spinner
			// values.
			long timeMs = args.getLong("time_ms", 7000L);
			// -1 marks that no volume was saved, and the branch below then uses the current
			// alarm-stream volume.
			int volume = args.getInt("volume", -1);
			
			// タイトル
			mTitle = title;
			if (!TextUtils.isEmpty(title)) {
				mAlarmTitleView.setText(title);
				mTitle = title;
			}
			
			// サウンド
			if (!TextUtils.isEmpty(ringtoneUri)) {
				mRingtoneUri = ringtoneUri;
			}
			
			// 音量
			if (volume > -1) {
				mVolAdjustBar.setProgress(volume);
			} else {
				// 前回の指定がない場合、デフォルトとして現在の設定値を利用する
				AudioManager audioManager = (AudioManager) this.getActivity().getSystemService(Context.AUDIO_SERVICE);
				int stgVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
				mVolAdjustBar.setProgress(stgVolume);
			}
			
			// バイブ
	        Vibrator vibrator = (Vibrator) this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	        // Without a vibrator the checkbox is only disabled, and the saved vibration value is
	        // ignored.
	        if (vibrator == null || vibrator.hasVibrator() == false)
	        {
	            // 対応するバイブレータがない場合は、現在値に関係なくOFFにする
	            mVibeEnableCheck.setEnabled(false);
	        } else {
				// Vibration is stored as a Flg code string; only the ON code checks the box.
				if (!TextUtils.isEmpty(vibration) && Flg.ON.getCode().equals(vibration)) {
					mVibeEnableCheck.setChecked(true);
				}
			}
			
			// 時間
			int selIdx = 0;
			// Selects the entry whose text equals the duration, so 7000 selects the index holding
			// "7000"; with no match the spinner keeps its default.
			for (String milli : mTimeMilliValues) {
				if (milli.equals(Long.toString(timeMs))) {
					mTimeSpinner.setSelection(selIdx);
				}
				selIdx++;
			}
		}
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	
	void showSoundSelectDialog() {
		AlarmSoundsDialogFragment soundSelectDialog = new AlarmSoundsDialogFragment();
		soundSelectDialog.setTargetFragment(this, REQUEST_CODE_SOUND_SELECT);

		Bundle argments = new Bundle();
		argments.putString("title", mTitle);
		// The picker receives the current title and slider volume as its arguments.
		argments.putInt("volume", mVolAdjustBar.getProgress());
		soundSelectDialog.setArguments(argments);
		soundSelectDialog.show(this.getFragmentManager(), "");
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "[onActivityResult]");

		if (requestCode == REQUEST_CODE_SOUND_SELECT) {
			String newTitle = data.getStringExtra("title");
			String newRingtoneUri = data.getStringExtra("ringtone_uri");
			// The title and URI must both be present; otherwise the previous selection is kept.
			if ((!TextUtils.isEmpty(newTitle)) && (!TextUtils.isEmpty(newRingtoneUri))) {
				mAlarmTitleView.setText(newTitle);
				mTitle = newTitle;
				mRingtoneUri = newRingtoneUri;
			}
		}
	}

	
	@Override
	public CalvetiaContent.Action.ActionType getActionType() {
		return CalvetiaContent.Action.ActionType.ALARM;
	}

	
	@Override
	protected String getDialogTitle() {
		return this.getString(R.string.dialog_title_action_alarm);
	}

	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.dialog_action_input_alarm;
	}


	@Override
	protected Bundle getInputData() {
		LogUtil.d(TAG, "[getInputData]");

		Bundle inputData = null;
		
		// 入力チェック
		// SOUNDが選択されていない場合は、入力エラーとみなす
		if (TextUtils.isEmpty(mTitle) || TextUtils.isEmpty(mRingtoneUri)) {
			return null;
		}
			
		inputData = new Bundle();
		inputData.putString("title", mTitle);
		inputData.putString("ringtone_uri", mRingtoneUri);
		inputData.putInt("volume", mVolAdjustBar.getProgress());
		inputData.putString("vibration", (mVibeEnableCheck.isChecked() ? Flg.ON : Flg.OFF).getCode());
		// The duration is parsed from the string array at the spinner's position, so position 0
		// stores the first array entry as a long.
		inputData.putLong("time_ms", Long.parseLong(mTimeMilliValues[mTimeSpinner.getSelectedItemPosition()]));
		
		return inputData;
	}

}
