/*
 * Builds the dialog for a weather-based task trigger, where the user picks a time frame, a weather
 * kind, a map point and a set of inquiry times. Tapping the map image opens
 * LocationSelectActivity, and tapping the times label opens WeatherInquiryTimesDialog. Both hand
 * their results back through onActivityResult, which fills the shared location, image and times
 * fields. getInputErrorMessage and getTrigger read those fields to validate and build a
 * TriggerWeather. When the positive button is pressed, the cropped map is written to a private
 * local file if no file with that name exists yet.
 */
package com.calvetia.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvetia.LocationSelectActivity;
import com.calvetia.R;
import com.calvetia.annotation.TaskTrigger;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Trigger;
import com.calvetia.content.TriggerWeather;
import com.calvetia.helper.OpenWeatherMapHelper.Weather;
import com.calvetia.util.LogUtil;
import com.google.common.base.Joiner;
import com.m2.util.ArrayUtil;
import com.m2.util.BitmapUtil;
import com.m2.util.LocalFileUtil;
import com.m2.util.SerializeUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The trigger type is declared through this annotation rather than by overriding getTriggerType.
 */
@TaskTrigger(triggerType = CalvetiaContent.Tasks.TriggerType.WEATHER)
public class WeatherTriggerDialog extends TriggerInputDialog {
    private static final String TAG = WeatherTriggerDialog.class.getSimpleName();

    /** activity RequestCode for map select */
    private static final int MAP_ACTIVITY_REQUEST_CODE = 10000;
    /**
     * Request code given to setTargetFragment so the inquiry-times dialog's result can be told
     * apart from the map result in onActivityResult.
     */
    private static final int INQUIRY_TIMES_REQUEST_CODE = 10001;

    private Spinner mWhenSpinner;
    private Spinner mWeatherSpinner;
    private ImageView mMapImgView;
    private TextView mInqTimesView;

    /**
     * Latitude, longitude and map file name stay null until a map result or restored arguments set
     * them, and validation rejects any of them being empty.
     */
    private String mLatitude;
    private String mLongitude;
    /**
     * Cropped map bitmap held in memory; onClick persists it under mMapImageFilename.
     */
    private Bitmap mMapImage;
    private String mMapImageFilename;
    /**
     * Times are kept as strings and shown joined with ", ".
     */
    private ArrayList<String> mInquiryTimes = new ArrayList<String>();

    public WeatherTriggerDialog() {
    }

    @Override
    public String getInputErrorMessage() {
        // The point check comes first, so a dialog missing both a point and times reports only the
        // point warning.
        if (TextUtils.isEmpty(mLatitude) || TextUtils.isEmpty(mLongitude) || TextUtils.isEmpty(mMapImageFilename)) {
            return getString(R.string.msg_warn_specify_point);
        }

        if (mInquiryTimes.isEmpty()) {
            return getString(R.string.msg_warn_specify_inquiry_time);
        }

        return null;
    }

    @Override
    public Trigger getTrigger() {
        TriggerWeather trigger = new TriggerWeather();

        // Spinner positions map to when/dayCount: 0 is current weather (dayCount 0), 1 is daily
        // with one day, and 2 is daily with two days.
        int whenPos = mWhenSpinner.getSelectedItemPosition();

        switch (whenPos) {
            case 0:
                trigger.when = TriggerWeather.WHEN_CURRENT;
                trigger.dayCount = 0;
                break;
            case 1:
                trigger.when = TriggerWeather.WHEN_DAILY;
                trigger.dayCount = 1;
                break;
            case 2:
                trigger.when = TriggerWeather.WHEN_DAILY;
                trigger.dayCount = 2;
                break;
            default:
                throw new IllegalStateException("Unkown position -> " + whenPos);
        }

        // Positions 0 to 3 map to SUNNY, CLOUDY, RAIN and SNOW, in the same order that restore
        // uses.
        int weatherPos = mWeatherSpinner.getSelectedItemPosition();

        switch (weatherPos) {
            case 0:
                trigger.weather = Weather.SUNNY.code();
                break;
            case 1:
                trigger.weather = Weather.CLOUDY.code();
                break;
            case 2:
                trigger.weather = Weather.RAIN.code();
                break;
            case 3:
                trigger.weather = Weather.SNOW.code();
                break;
            default:
                throw new IllegalStateException("Unkown position -> " + weatherPos);
        }

        trigger.latitude = mLatitude;
        trigger.longitude = mLongitude;

        // The times are copied into a new list so later edits to mInquiryTimes do not change a
        // trigger that has already been returned.
        trigger.inquiryTimes = new ArrayList<String>();
        trigger.inquiryTimes.addAll(mInquiryTimes);

        trigger.mapImageFilename = mMapImageFilename;

        return trigger;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trigger_weather, null);

        mWhenSpinner = (Spinner) content.findViewById(R.id.trigger_weather_when);
        mWeatherSpinner = (Spinner) content.findViewById(R.id.trigger_weather_wheather);
        mMapImgView = (ImageView) content.findViewById(R.id.trigger_weather_place);
        mInqTimesView = (TextView) content.findViewById(R.id.trigger_weather_inquiry_times_values);

        // This looks up the same view as mInqTimesView, so the clickable area is the times label
        // itself.
        View checkTimingSelectView = content.findViewById(R.id.trigger_weather_inquiry_times_values);
        checkTimingSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "[onClick]");
                showTimesSelectDialog();
            }
        });

        mMapImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WeatherTriggerDialog.this.getActivity(), LocationSelectActivity.class);
                startActivityForResult(intent, MAP_ACTIVITY_REQUEST_CODE);
            }
        });

        // 画面呼び出し元データ復元
        Bundle args = this.getArguments();
        // Restoring runs after every view is looked up, because restore writes straight into the
        // spinners, image view and label.
        if (args != null) {
            this.restore(args);
        }

        return createDialog(R.string.dialog_title_trigger_weather, content);
    }

    /**
     * Arguments復元
     * 
     * @param args Arguments
     */
    protected void restore(Bundle args) {
        // when
        String when = args.getString("when", TriggerWeather.WHEN_CURRENT);
        // A 'when' value other than current or daily leaves the spinner at its default. A daily
        // value with any dayCount other than 1 (for example 2, or a missing 0) selects position 2.
        if (when.equals(TriggerWeather.WHEN_CURRENT)) {
            mWhenSpinner.setSelection(0);
        }
        else if (when.equals(TriggerWeather.WHEN_DAILY)) {
            int dayCount = args.getInt("day_count", 0);
            if (dayCount == 1) {
                mWhenSpinner.setSelection(1);
            }
            else {
                mWhenSpinner.setSelection(2);
            }
        }

        // weather
        Weather weather = Weather.fromCode(args.getString("weather", Weather.SUNNY.code()));
        // An unknown weather code hits the default case and leaves the spinner unchanged.
        switch (weather) {
            case SUNNY:
                mWeatherSpinner.setSelection(0);
                break;
            case CLOUDY:
                mWeatherSpinner.setSelection(1);
                break;
            case RAIN:
                mWeatherSpinner.setSelection(2);
                break;
            case SNOW:
                mWeatherSpinner.setSelection(3);
                break;
            default:
                break;
        }

        mLatitude = args.getString("latitude");
        mLongitude = args.getString("longitude");
        mMapImageFilename = args.getString("map_image_filename");
        try {
            // The saved map image is reloaded from local storage, and a read failure is rethrown
            // unchecked.
            mMapImage = LocalFileUtil.readImage(this.getActivity(), mMapImageFilename);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        mMapImgView.setImageBitmap(mMapImage);

        // This replaces the list object with the one from the arguments instead of copying into
        // the existing list.
        mInquiryTimes = args.getStringArrayList("inquiry_times");
        mInqTimesView.setText(Joiner.on(", ").join(mInquiryTimes));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "[onActivityResult] requestCode: " + requestCode + ", resultCode: " + resultCode);

        // Any result other than RESULT_OK is ignored, so cancelling either picker keeps the
        // previous values.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case MAP_ACTIVITY_REQUEST_CODE:
                        // 地図選択
                        updateMap(data);
                        break;

                    case INQUIRY_TIMES_REQUEST_CODE:
                        // 確認時間選択
                        updateInquiryTimes(data);
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.d(TAG, "[onClick]");
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // updateMap deletes the temporary file after reading it. The fileList check
                // therefore finds the name missing after a new map pick, and the cropped image
                // gets written here as PNG at quality 100. A point restored from arguments already
                // has its file, so it is not rewritten.
                if (!TextUtils.isEmpty(mMapImageFilename) && mMapImage != null) {
                    // ファイル保存
                    String[] files = this.getActivity().fileList();
                    if (!ArrayUtil.contains(mMapImageFilename, files)) {
                        // ローカルファイルが無い場合作成
                        try {
                            byte[] content = SerializeUtil.toByteArray(mMapImage, Bitmap.CompressFormat.PNG, 100);
                            LocalFileUtil.write(getActivity(), mMapImageFilename, content, Context.MODE_PRIVATE);
                            LogUtil.d(TAG, "local file created. -> " + mMapImageFilename);
                        }
                        catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
                break;

            default:
                break;
        }

        // The base class's handling runs after the file is saved, whichever button was pressed.
        super.onClick(dialog, which);
    }

    /**
     * 確認時間選択Dialog表示
     */
    private void showTimesSelectDialog() {
        // The current times are passed as an array so the child dialog opens with the existing
        // selection.
        Bundle bundle = new Bundle();
        bundle.putStringArray(WeatherInquiryTimesDialog.BUNDLE_KEY_INQUIRY_TIMES,
                              mInquiryTimes.toArray(new String[mInquiryTimes.size()]));
        WeatherInquiryTimesDialog dialog = new WeatherInquiryTimesDialog();
        dialog.setTargetFragment(this, INQUIRY_TIMES_REQUEST_CODE);
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), "inquiryTimesDialog");
    }

    /**
     * Reads the picked point and temporary image, crops it to the image view's size, shows it, and
     * deletes the temporary file. The crop is written back later by onClick.
     */
    private void updateMap(Intent data) {
        mMapImageFilename = data.getStringExtra(LocationSelectActivity.BUNDLE_KEY_TMP_FILE_NAME);
        mLatitude = data.getStringExtra(LocationSelectActivity.BUNDLE_KEY_LATITUDE);
        mLongitude = data.getStringExtra(LocationSelectActivity.BUNDLE_KEY_LOGITUDE);

        Bitmap original;
        try {
            original = LocalFileUtil.readImage(this.getActivity(), mMapImageFilename);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }

        // 大きい場合は切り取る
        int dw = original.getWidth() - mMapImgView.getWidth();
        int dh = original.getHeight() - mMapImgView.getHeight();
        try {
            mMapImage = BitmapUtil.cut(original, dw / 2, dh / 2, original.getWidth() - dw / 2, original.getHeight() - dh / 2);
            mMapImgView.setImageBitmap(mMapImage);
            this.getActivity().deleteFile(mMapImageFilename);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void updateInquiryTimes(Intent data) {
        String[] inquiryTimesArray = data.getStringArrayExtra(WeatherInquiryTimesDialog.BUNDLE_KEY_INQUIRY_TIMES);
        // The existing list is cleared and refilled, so the new selection fully replaces the old
        // times.
        mInquiryTimes.clear();
        for (String inquiryTime : inquiryTimesArray) {
            mInquiryTimes.add(inquiryTime);
        }
        mInqTimesView.setText(Joiner.on(", ").join(mInquiryTimes));
    }
}
