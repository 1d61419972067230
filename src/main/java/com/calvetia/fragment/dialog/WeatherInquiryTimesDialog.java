/*
 * Shows a multi-choice list of weather check times, loaded from a string array resource, with the
 * times passed in the arguments already checked. OK collects the checked strings in list order and
 * delivers them to the target fragment's onActivityResult as a String array extra under
 * BUNDLE_KEY_INQUIRY_TIMES; Cancel delivers nothing. The caller must supply an arguments Bundle
 * and set a target fragment, since without a target OK returns nothing.
 */
package com.calvetia.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvetia.R;
import com.calvetia.util.LogUtil;

import java.util.Arrays;

public class WeatherInquiryTimesDialog extends DialogFragment {

    public static final String TAG = WeatherInquiryTimesDialog.class.getSimpleName();
    public static final String BUNDLE_KEY_INQUIRY_TIMES = "key_inquiry_times";

    private ListView mTimesView;
    private ArrayAdapter<String> mAdapter;

    /**
     * Backs both the adapter and the lookup in onCreateDialog, so list positions and indices into
     * this array match.
     */
    private String[] mInquiryTimeValues;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "[onCreate]");

        mInquiryTimeValues = getResources().getStringArray(R.array.weather_check_time_values);

        mTimesView = new ListView(getActivity());
        mTimesView.setPadding(24, 20, 24, 24);
        mTimesView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_list_item_multiple_choice, mInquiryTimeValues);
        mTimesView.setAdapter(mAdapter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments() must be non-null, so the fragment needs an arguments Bundle even when
        // there are no times to pre-check.
        String[] inquiryTimesValues = getArguments().getStringArray(BUNDLE_KEY_INQUIRY_TIMES);
        if (inquiryTimesValues != null) {

            // 時間値の項目の設定を行う
            for (String inquiryTime : inquiryTimesValues) {
                // binarySearch finds a value only if the resource array is in ascending order; a
                // value it does not find gives a negative index and stays unchecked.
                int index = Arrays.binarySearch(mInquiryTimeValues, inquiryTime);
                LogUtil.d(TAG, "index = " + index);
                if (index >= 0) {
                    mTimesView.setItemChecked(index, true);
                }
            }

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("タイミングを選択");
        builder.setView(mTimesView);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickPositiveButton();
            }
        });
        return builder.create();
    }

    void onClickPositiveButton() {
        Fragment targetFragment = getTargetFragment();

        if(targetFragment != null) {


            // Keyed by list position; get returns false for positions that are absent from the
            // array.
            SparseBooleanArray checkedArray = mTimesView.getCheckedItemPositions();
            // getCheckedItemCount sizes the array exactly, so the loop below fills every slot;
            // with nothing checked the array is empty, not null.
            String[] checkedValues = new String[mTimesView.getCheckedItemCount()];

            int checkedValuesIndex = 0;
            for (int i = 0; i < mTimesView.getCount(); i++) {

                // 選択したものは checkedArray に true が格納されるため、その文字列を選択された文字列の配列に追加
                if (checkedArray.get(i)) {
                    checkedValues[checkedValuesIndex] = mAdapter.getItem(i);
                    checkedValuesIndex++;
                }
            }

            Intent intent = new Intent();
            LogUtil.d(TAG, "$$$$$$$$$" + checkedValues);
            intent.putExtra(BUNDLE_KEY_INQUIRY_TIMES, checkedValues);

            // Calls the target directly with RESULT_OK, reusing the request code given with
            // setTargetFragment.
            targetFragment.onActivityResult(
                    getTargetRequestCode(), Activity.RESULT_OK, intent);

        }
    }

}
