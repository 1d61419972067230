/*
 * Shows the device's ringtones in a single-choice list inside an alert dialog, plays a short
 * preview of each tapped sound on the alarm stream, and sends the chosen title and URI to the
 * target fragment when OK is pressed. onCreateDialog saves the current alarm volume, sets it to
 * the "volume" argument and checks the row whose title matches the "title" argument. onDismiss
 * stops any preview and puts the saved volume back. Each preview runs on its own thread, and the
 * threads coordinate through the static sRingtone and sPlayStartTime. getRingtones builds the list
 * rows from the RingtoneManager cursor.
 */
package com.calvetia.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calvetia.R;
import com.calvetia.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmSoundsDialogFragment extends DialogFragment {

    public final static String TAG = AlarmSoundsDialogFragment
            .class.getSimpleName();

    /**
     * Preview length in milliseconds: 4 * 1000 = 4000, so four seconds.
     */
    static final long RINGOTNE_PLAY_MILLIS = 4 * 1000;

    /**
     * Static, so it is shared by every instance and every preview thread; the click handler and
     * onDismiss stop it.
     */
    static Ringtone sRingtone;
    /**
     * Start time of the latest preview; each thread compares it with its own copy to tell whether
     * a newer preview has replaced it.
     */
    static long sPlayStartTime;
    /**
     * Row checked now; the OK handler reads it to pick the result row.
     */
    int mSelectedPosition;
    /**
     * Alarm volume read before onCreateDialog changes it, put back in onDismiss.
     */
    private int savedVolume;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String argTitle = args.getString("title");
        // -1 when the argument is absent.
        int argVolume = args.getInt("volume", -1);

        AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        savedVolume = am.getStreamVolume(AudioManager.STREAM_ALARM);
        // Set before any preview plays, so previews sound at the passed volume; flags 0 asks for
        // no volume UI.
        am.setStreamVolume(AudioManager.STREAM_ALARM, argVolume, 0);

        List<Map<String, String>> ringtones = getRingtones();
        int selectedPosition = 0;
        int index = 0;
        // With no title, row 0 stays selected; the loop does not break, so with titles A, B, A and
        // argument A the selection is row 2.
        if (!TextUtils.isEmpty(argTitle)) {
            for (Map<String, String> map : ringtones) {
                String title = map.get("title");

                if (argTitle.equals(title)) {
                    selectedPosition = index;
                }

                index++;
            }
        }

        final ListView alarmSoundListview = new ListView(getActivity());
        alarmSoundListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        alarmSoundListview.setDivider(null);

        int leftPadding = 24;
        int topPadding = 20;
        int rightPadding = 24;
        int bottomPadding = 24;
        // setPadding takes raw pixels, so these values are not scaled to screen density.
        alarmSoundListview.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

        final SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                ringtones,
                R.layout.ringtone_spinner_item,
                new String[]{"title"},
                new int[]{R.id.ringtone_spinner_item_name});

        alarmSoundListview.setAdapter(adapter);
        // The check mark and mSelectedPosition start in step, so OK without any tap returns the
        // preselected row.
        alarmSoundListview.setItemChecked(selectedPosition, true);
        mSelectedPosition = selectedPosition;

        alarmSoundListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {

                // Stops an earlier preview so two sounds never overlap.
                if (sRingtone != null && sRingtone.isPlaying()) {
                    sRingtone.stop();
                }

                mSelectedPosition = position;

                // The value has the form built by getRingtones: the collection URI, "/" and the
                // row id.
                String uriStr = ((Map<String, String>) adapter.getItem(position)).get("ringtone_uri");

                // A row with an empty URI still changes the selection but plays nothing.
                if (!TextUtils.isEmpty(uriStr)) {
                    sRingtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(uriStr));

                    if (sRingtone != null) {
                        try {
                            sRingtone.setStreamType(AudioManager.STREAM_ALARM);
                        } catch (RuntimeException e) {
                            Log.e(TAG, "URI: " + uriStr);
                            throw e;
                        }

                        // Play a short preview, then stop unless a newer preview has started
                        Thread t = new Thread() {

                            public void run() {

                                // Tap A at t=0 and B at t=1000: A's thread wakes at 4000, sees
                                // 1000 instead of 0 and leaves B playing; B's thread stops it at
                                // 5000.
                                sPlayStartTime = System.currentTimeMillis();
                                long savedPlayStartTime = sPlayStartTime;

                                sRingtone.play();

                                try {
                                    // An interrupt only ends the wait early; the stop check below
                                    // still runs.
                                    Thread.sleep(RINGOTNE_PLAY_MILLIS);
                                } catch (InterruptedException e) {
                                }

                                if (sRingtone != null && sRingtone.isPlaying()
                                        && sPlayStartTime == savedPlayStartTime) {
                                    sRingtone.stop();
                                }
                            }
                        };

                        t.start();
                    }
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_action_alarm_select);
        builder.setView(alarmSoundListview);
        // Cancel has no listener, but closing the dialog still runs onDismiss, which restores the
        // volume.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a target fragment OK only closes the dialog.
                Fragment target = getTargetFragment();

                if (target != null) {
                    Map<String, String> selectedItem = (Map<String, String>) adapter.getItem(mSelectedPosition);

                    Intent data = new Intent();
                    data.putExtra("title", selectedItem.get("title"));
                    data.putExtra("ringtone_uri", selectedItem.get("ringtone_uri"));

                    // The result is delivered by calling the target's onActivityResult directly,
                    // with its request code and RESULT_OK.
                    target.onActivityResult(getTargetRequestCode(),
                            Activity.RESULT_OK, data);
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Keeps a preview from outliving the dialog.
        if (sRingtone != null && sRingtone.isPlaying()) {
            sRingtone.stop();
        }

        // The volume is restored only while the fragment is attached to an activity.
        if (getActivity() != null) {
            LogUtil.d(TAG, "activity " + getActivity());
            AudioManager am = (AudioManager) getActivity()
                    .getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
        }

        super.onDismiss(dialog);
    }

    /**
     * Get Ringtones.
     *
     * @return List
     */
    private List<Map<String, String>> getRingtones() {
        // Rows keep the cursor's order; an empty cursor gives an empty list.
        List<Map<String, String>> ringtoneList = new ArrayList<>();

        RingtoneManager rm = new RingtoneManager(getActivity());
        Cursor ringtoneCur = null;

        try {
            ringtoneCur = rm.getCursor();

            while (ringtoneCur.moveToNext()) {
                Map<String, String> ringtone = new HashMap<>();
                ringtone.put("title", ringtoneCur.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                // The id is appended to the collection URI so that each row holds the URI of one
                // ringtone.
                ringtone.put("ringtone_uri", ringtoneCur.getString(RingtoneManager.URI_COLUMN_INDEX)
                        + "/" + ringtoneCur.getString(RingtoneManager.ID_COLUMN_INDEX));

                ringtoneList.add(ringtone);
            }
        } finally {

            // The finally block closes the cursor even when reading a row throws.
            if (ringtoneCur != null) {
                ringtoneCur.close();
            }
        }

        return ringtoneList;
    }
}
