/*
 * Lets the user pick a place on a map screen and set a radius and entering/exiting checkboxes,
 * then builds a TriggerLocation from them. With no arguments, onCreateDialog opens
 * LocationSelectActivity at once; with saved arguments it restores the earlier setting and stored
 * image. onActivityResult takes the chosen coordinates and a temporary image file, crops the image
 * to the image view and deletes the temporary file. On OK, onClick copies the form into the fields
 * and writes the cropped image to local storage. getInputErrorMessage and getTrigger read those
 * fields.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.calvetia.LocationSelectActivity;
import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Trigger;
import com.calvetia.content.TriggerLocation;
import com.calvetia.util.LogUtil;
import com.m2.util.ArrayUtil;
import com.m2.util.BitmapUtil;
import com.m2.util.LocalFileUtil;
import com.m2.util.SerializeUtil;

import java.io.IOException;

public class LocationTriggerDialog extends TriggerInputDialog {
    public static final int MAP_ACTIVITY_REQUEST_CODE = 10000;
    public final static String TAG = LocationTriggerDialog.class.getSimpleName();
    private EditText mDistanceView;
    private CheckBox mEnteringView;
    private CheckBox mExitingView;
    private ImageView mapImageView;
    private String mMapImageFileName;
    /** the file name of the information of location of to be saved */
    private String mSavedMapImageFileName;
    private String mLatitude;
    private String mLongitude;
    private int mDistance;
    private boolean mEntering;
    private boolean mExiting;
    /**
     * The cropped or restored map image shown in mapImageView. onClick writes it to local storage
     * under mMapImageFileName.
     */
    private Bitmap cutBitmap;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtil.d(TAG, "[onActivityResult] requestCode: " + requestCode + ", resultCode: " + resultCode);

        // Only the low 16 bits of the request code are compared, so a code with higher bits set
        // still matches 10000.
        if (((requestCode & 0xFFFF) == MAP_ACTIVITY_REQUEST_CODE) && resultCode == Activity.RESULT_OK) {
            mMapImageFileName = data.getStringExtra(LocationSelectActivity.BUNDLE_KEY_TMP_FILE_NAME);
            mLatitude = data.getStringExtra(LocationSelectActivity.BUNDLE_KEY_LATITUDE);
            mLongitude = data.getStringExtra(LocationSelectActivity.BUNDLE_KEY_LOGITUDE);

            LogUtil.d(TAG, "args mapImageFileName: " + mMapImageFileName);
            LogUtil.d(TAG, "args latitude: " + mLatitude);
            LogUtil.d(TAG, "args longitude: " + mLongitude);

            Bitmap mapImage;
            try {
                mapImage = LocalFileUtil.readImage(getActivity(), mMapImageFileName);
            } catch (IOException e) {
                // A failed image read becomes an unchecked exception and is not handled here.
                throw new RuntimeException(e);
            }

            int mapImageViewWidth = mapImageView.getWidth();
            int mapImageViewHeight = mapImageView.getHeight();

            // Cropping example: an 800x600 image in a 400x300 view gives diffs of 400 and 300, so
            // the bounds are 200, 150, 600, 450. Read as left, top, right and bottom, these frame
            // the centred 400x300 part of the image.
            int widthDiff = mapImage.getWidth() - mapImageViewWidth;
            int heightDiff = mapImage.getHeight() - mapImageViewHeight;

            try {
                cutBitmap = BitmapUtil.cut(mapImage, widthDiff / 2, heightDiff / 2, mapImage.getWidth() - widthDiff / 2, mapImage.getHeight() - heightDiff / 2);
                mapImageView.setImageBitmap(cutBitmap);

                // 処理が終わったファイルを削除
                getActivity().deleteFile(mMapImageFileName);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            // A cancelled map screen or any other request code closes the whole dialog. This also
            // applies when the map was opened automatically for a new trigger.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trigger_location, null);

        mDistanceView = (EditText) view.findViewById(R.id.dialog_trigger_location_radius);
        mEnteringView = (CheckBox) view.findViewById(R.id.dialog_trigger_location_entering);
        mExitingView = (CheckBox) view.findViewById(R.id.dialog_trigger_location_exiting);
        mapImageView = (ImageView) view.findViewById(R.id.dialog_trigger_location_map);

        mapImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LocationSelectActivity.class);
                startActivityForResult(intent, MAP_ACTIVITY_REQUEST_CODE);
            }
        });

        Bundle arguments = getArguments();

        if (arguments == null) {
            // まだ何も選択してない場合、直接地図画面に遷移
            Intent intent = new Intent();
            intent.setClass(getActivity(), LocationSelectActivity.class);
            startActivityForResult(intent, MAP_ACTIVITY_REQUEST_CODE);

        } else {

            // These keys must match what the caller put in the arguments. A missing distance reads
            // as 0 and missing flags read as false.
            String mapImageFilename = arguments.getString("map_image_filename");
            String latitude = arguments.getString("latitude");
            String longitude = arguments.getString("longitude");
            int distance = arguments.getInt("distance");
            boolean entering = arguments.getBoolean("entering");
            boolean exiting = arguments.getBoolean("exiting");

            // If the saved data is incomplete, the form is left blank and the map is not opened
            // automatically, so the user must tap the image to pick a place.
            if (TextUtils.isEmpty(mapImageFilename) || TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                return createDialog(R.string.dialog_title_trigger_location, view);
            }

            // 以前設定された場合
            mMapImageFileName = mapImageFilename;
            // The file name is remembered separately so onClick can compare the stored name with
            // the current one.
            mSavedMapImageFileName = mapImageFilename;
            mLatitude = latitude;
            mLongitude = longitude;
            mDistance = distance;
            mEntering = entering;
            mExiting = exiting;

            try {
                // The stored file already holds the cropped image, so it is shown without cropping
                // again.
                cutBitmap = LocalFileUtil.readImage(getActivity(), mSavedMapImageFileName);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            mapImageView.setImageBitmap(cutBitmap);
            mDistanceView.setText(Integer.toString(mDistance));
            mEnteringView.setChecked(mEntering);
            mExitingView.setChecked(mExiting);
        }

        return createDialog(R.string.dialog_title_trigger_location, view);
    }

    @Override
    public CalvetiaContent.Tasks.TriggerType getTriggerType() {
        return CalvetiaContent.Tasks.TriggerType.LOCATION;
    }

    @Override
    public String getInputErrorMessage() {
        // Latitude がなければ場所を選択してない判断
        if (TextUtils.isEmpty(mLatitude) || TextUtils.isEmpty(mLongitude)) {
            return getString(R.string.dialog_message_required_location);
        }

        // All three checks return the same message. The distance must be between 0 and 9999. It is
        // the value parsed in onClick, so with an empty field it keeps the restored value, or 0
        // for a new trigger.
        if (mDistance < 0 || mDistance > 9999) {
            return getString(R.string.dialog_message_required_location);
        }

        // Reads the checkboxes directly, not mEntering and mExiting, so it sees the current form
        // even before onClick copies the flags.
        if (!mEnteringView.isChecked() && !mExitingView.isChecked()) {
            return getString(R.string.dialog_message_required_location);
        }

        return null;
    }

    @Override
    public Trigger getTrigger() {
        // The entering and exiting values come from the fields that onClick copied, not from the
        // checkboxes.
        TriggerLocation trigger = new TriggerLocation();
        trigger.latitude = mLatitude;
        trigger.longitude = mLongitude;
        trigger.distance = mDistance;
        trigger.mapImageFilename = mMapImageFileName;
        trigger.entering = mEntering;
        trigger.exiting = mExiting;
        return trigger;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.d(TAG, "[onClick]");

        if (which == DialogInterface.BUTTON_POSITIVE) {
            String distance = mDistanceView.getText().toString();
            if (!TextUtils.isEmpty(distance)) {
                // parseInt throws NumberFormatException on text that is not an integer. Empty text
                // leaves the previous mDistance in place.
                mDistance = Integer.parseInt(distance);
            }
            mEntering = mEnteringView.isChecked();
            mExiting = mExitingView.isChecked();

            // 以前のファイルをデリートする
            if (!TextUtils.isEmpty(mSavedMapImageFileName) && TextUtils.equals(mSavedMapImageFileName, mMapImageFileName)) {
                getActivity().deleteFile(mSavedMapImageFileName);
                LogUtil.d(TAG, "old file deleted. -> " + mMapImageFileName);
            }

            // ローカルに保存する
            if (!TextUtils.isEmpty(mMapImageFileName) && cutBitmap != null && !ArrayUtil.contains(mMapImageFileName, getActivity().fileList())) {
                try {
                    LocalFileUtil.write(getActivity(), mMapImageFileName, SerializeUtil.toByteArray(cutBitmap, Bitmap.CompressFormat.PNG, 100), Context.MODE_PRIVATE);
                    LogUtil.d(TAG, "local file created. -> " + mMapImageFileName);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // The parent handler runs after the fields are updated, so anything it reads sees the
        // values just taken from the form.
        super.onClick(dialog, which);
    }
}
