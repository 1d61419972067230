package com.calvetia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.calvetia.util.LogUtil;
import com.m2.enums.Flg;

/**
 * Plays the ringtone and optional vibration on a worker thread for a bounded time, then restores
 * the alarm stream volume and stops itself. Extras come in through onStartCommand with the "start"
 * or "stop" command.
 */
public class AlarmActionService extends Service implements Runnable {
	public static final String COMMAND_ALARM_START = "start";
	public static final String COMMAND_ALARM_STOP = "stop";

	public static final String BUNDLE_KEY_RINGTONE_URI = "ringtone_uri";
	public static final String BUNDLE_KEY_COMMAND = "command";
	public static final String BUNDLE_KEY_NOTIF_ID = "notification_id";
	public static final String BUNDLE_KEY_VOLUME = "volume";
	public static final String BUNDLE_KEY_VIBRATION = "vibration";
	public static final String BUNDLE_KEY_TIME_MS = "time_ms";

	public static final String TAG = AlarmActionService.class.getSimpleName();
	/**
	 * Used when the start intent carries no time_ms extra: 7 * 1000 = 7000 ms of ringing.
	 */
	private static final long DEFAULT_ACTION_TIME = 7 * 1000;

	private Ringtone mRingtone;
	private String mRingtoneUri;
	private String mVibration;
	private Vibrator mVibrator;
	private int mVolume;
	private long mActionTime;
	private boolean mAlive;
	private Thread mAlarmThread;

	@Override
	public void onCreate() {
		Log.d(TAG, "[onCreate]");

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "[onDestroy]");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d(TAG, "[onBind]");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d(TAG, "[onStartCommand]");
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		Bundle extras = intent.getExtras();
		if (extras == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		String command = extras.getString(BUNDLE_KEY_COMMAND);
		LogUtil.d(TAG, "[onStartCommand] command: " + command);
		if (COMMAND_ALARM_START.equals(command)) {
			// A new start while one is running stops the old ringtone first and waits for its
			// thread to end, so only one loop runs at a time. The old thread is no longer the
			// service's, so it does not stop the service as it ends.
			if (mAlive) {
				LogUtil.d(TAG, "Alarm is already starting.");
				stopAlarm();
			}
			if (mAlarmThread != null) {
				Thread oldThread = mAlarmThread;
				mAlarmThread = null;
				oldThread.interrupt();
				try {
					oldThread.join();
				} catch (InterruptedException ex) {
				}
			}
			mRingtoneUri = intent.getStringExtra(BUNDLE_KEY_RINGTONE_URI);
			mVibration = intent.getStringExtra(BUNDLE_KEY_VIBRATION);
			// A missing volume extra gives -1, which is passed straight to setStreamVolume in
			// run().
			mVolume = intent.getIntExtra(BUNDLE_KEY_VOLUME, -1);
			mActionTime = intent.getLongExtra(BUNDLE_KEY_TIME_MS,
					DEFAULT_ACTION_TIME);
			startAlarm();
		} else if (COMMAND_ALARM_STOP.equals(command)) {
			stopAlarm();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void startAlarm() {
		mAlive = true;
		mAlarmThread = new Thread(this);
		mAlarmThread.start();
	}

	/**
	 * mAlive is cleared even before run() has created mRingtone, so a stop that arrives that early
	 * keeps the loop from running.
	 */
	private void stopAlarm() {
		if (mRingtone != null) {
			if (mRingtone.isPlaying()) {
				mRingtone.stop();
			}
			if (mVibrator != null) {
				mVibrator.cancel();
			}
		}
		mAlive = false;
	}

	@Override
	public void run() {
		mRingtone = RingtoneManager.getRingtone(getApplicationContext(),
				Uri.parse(mRingtoneUri));

		mRingtone.setStreamType(AudioManager.STREAM_ALARM);
		AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int previousVolume = manager.getStreamVolume(AudioManager.STREAM_ALARM);
		// The previous alarm volume is kept in previousVolume and written back once the loop ends.
		manager.setStreamVolume(AudioManager.STREAM_ALARM, mVolume, 0);

		if (mRingtone.isPlaying()) {
			mRingtone.stop();
		}

		// The vibrator is looked up only when the vibration extra equals Flg.ON's code; otherwise
		// mVibrator is cleared, so an earlier alarm's vibration does not carry over.
		if (Flg.ON.getCode().equals(mVibration)) {
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		} else {
			mVibrator = null;
		}
		long startTime = System.currentTimeMillis();
		// Runs until mActionTime elapses or stopAlarm clears mAlive; each pass sleeps 1000 ms, so
		// a stop can take up to a second to end the loop.
		while ((System.currentTimeMillis() - startTime < mActionTime)
				&& (mAlive)) {
			// Restarts a ringtone that finished early, so short sounds repeat for the whole
			// period.
			if (!mRingtone.isPlaying()) {
				mRingtone.play();
			}
			if (mVibrator != null && mVibrator.hasVibrator()) {
				mVibrator.vibrate(500);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
			}
		}

		stopAlarm();
		manager.setStreamVolume(AudioManager.STREAM_ALARM, previousVolume, 0);

		// Stops the service after every run, whether it timed out or was stopped, unless a new
		// start has taken the service over.
		if (Thread.currentThread() == mAlarmThread) {
			stopSelf();
		}
	}
}
