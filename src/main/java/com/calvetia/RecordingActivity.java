/*
 * Records microphone audio to a file for a set number of seconds. AndroidAnnotations injects the
 * duration and output path from intent extras, and initViews shows the path and starts recording
 * once. startRec configures and starts a MediaRecorder, then launches a thread running this
 * object's run loop, which checks once a second and calls stopRec when the time is up. The stop
 * button, onDestroy and the timer all go through the synchronized stopRec, which acts only while a
 * recording is running.
 */
package com.calvetia;

import android.app.Activity;
import android.media.MediaRecorder;
import android.widget.TextView;

import com.calvetia.util.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 録音を行うだけのActivity
 */
@EActivity(R.layout.activity_recording)
public class RecordingActivity extends Activity implements Runnable {
    public static final String TAG = RecordingActivity.class.getSimpleName();
    public static final String BUNDLE_KEY_REC_TIME_SEC = "rec_time_sec";
    public static final String BUNDLE_KEY_SAVE_FILE_PATH = "save_file_path";

    @ViewById(R.id.activity_recording_save_filepath)
    TextView mSaveFilepathhView;

    // 録音時間(ms)
    private long mRecTimeMillis;

    private MediaRecorder mRecorder;

    // 録音中かどうかを表すフラグ
    private boolean mRecording;

    // 録音開始時間
    private long mRecStartTimeMillis;

    @Extra(BUNDLE_KEY_REC_TIME_SEC)
    int recTimeSec;
    @Extra(BUNDLE_KEY_SAVE_FILE_PATH)
    String saveFilePath;


    @AfterViews
    void initViews() {
        LogUtil.d(TAG, "[initViews]");
        // Converts seconds to milliseconds, so 30 becomes 30000; the product is computed in int
        // before it is widened to long.
        mRecTimeMillis = recTimeSec * 1000;
        mSaveFilepathhView.setText(saveFilePath);
        // Prevents a repeated view callback from starting a second recorder.
        if (!mRecording) {
            startRec();
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "[onDestroy]");
        // stopRec has no effect if the timer or the stop button already ended the recording.
        stopRec();
        mRecorder = null;
        super.onDestroy();
    }

    @Click(R.id.activity_recording_btn_stop)
    public void onClickStopButton() {
        LogUtil.d(TAG, "[onClickStopButton]");
        if (mRecorder != null && mRecording) {
            stopRec();
        }
        // The activity closes on the button even if recording had already stopped.
        finish();
    }

    /**
     * synchronized because both the UI thread and the timer thread call it; the mRecording check
     * inside limits the stop, reset and release sequence to once per recording.
     */
    private synchronized void stopRec() {
        LogUtil.d(TAG, "[stopRec]");
        if (mRecorder != null && mRecording) {
            mRecorder.stop();
            mRecorder.reset();
            // After release this instance is not reused, since startRec runs only from initViews.
            mRecorder.release();
            mRecording = false;
        }
    }

    private void startRec() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(48000);
        // MediaRecorder needs the audio source before the output format, and the format before the
        // encoder and output file, with prepare last; the calls here keep that order.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mRecorder.setOutputFile(saveFilePath);

        try {
            // A failure in prepare or start is rethrown unchecked, leaving mRecording false and
            // starting no timer thread.
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // 録音失敗
            throw new RuntimeException(e);
        }

        mRecording = true;
        // The start time is taken only after start succeeds, and it is the reference point for the
        // timer thread.
        mRecStartTimeMillis = System.currentTimeMillis();

        // 録音停止処理
        Thread recStopThread = new Thread(this);
        recStopThread.start();
    }

    @Override
    public void run() {
        // Exits once mRecording turns false, whether the time limit or another caller stopped it.
        // With 10 seconds, stopRec fires on the first check after 10000 ms have passed, so the
        // stop can lag by about one second, and the activity stays open afterwards.
        while (mRecording) {
            LogUtil.d(TAG, "Recording... " + (System.currentTimeMillis() - mRecStartTimeMillis) + "ms");
            if (System.currentTimeMillis() > (mRecStartTimeMillis + mRecTimeMillis)) {
                stopRec();
                LogUtil.d(TAG, "Stop recording.");
            }
            try {
                // An interrupt only cuts the current sleep short; the loop continues until
                // mRecording is false.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
    }
}
