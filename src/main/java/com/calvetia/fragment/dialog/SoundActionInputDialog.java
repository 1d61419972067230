/*
 * Shows a list of the device's audio files so that the user can pick one for a sound action.
 * onCreate takes the body view, loads tracks through getItems and binds them to a ListView through
 * SoundListAdapter. The dialog listens for taps on that list. Each Track copies one media store
 * row into fields and builds a content URI from the row id. onItemClick finds the tapped Track by
 * its list position and then opens another dialog.
 */
package com.calvetia.fragment.dialog;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies ActionInputDialog with the SOUND action type, its title and its layout, and handles
 * taps on its own sound list.
 */
public class SoundActionInputDialog extends ActionInputDialog implements AdapterView.OnItemClickListener {
    public static final String TAG = SoundActionInputDialog.class.getSimpleName();

    SoundListAdapter mSoundAdapter;
    ListView mSoundListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);

        // The list is looked up inside the body view, so this assignment must happen before
        // findViewById below; view is a field inherited from ActionInputDialog.
        view = getBodyView();

        // The media store query runs right here during onCreate; no sort order is passed, so rows
        // come in whatever order the provider returns.
        List<Track> tracks = getItems();

        mSoundListView = (ListView) view.findViewById(R.id.dialog_action_sound_list);

        // getView below inflates item_sound for every row, so rows never use the
        // simple_list_item_1 id given here.
        mSoundAdapter = new SoundListAdapter(getActivity(), android.R.layout.simple_list_item_1, tracks);

        mSoundListView.setAdapter(mSoundAdapter);
        mSoundListView.setOnItemClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreateView]");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public CalvetiaContent.Action.ActionType getActionType() {
        return CalvetiaContent.Action.ActionType.SOUND;
    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.action_name_sound);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_action_input_sound;
    }

    @Override
    protected Bundle getInputData() {
        LogUtil.d(TAG, "[getInputData]");
        return null;
    }

    /**
     * Reads every audio row from external storage and keeps only the rows whose DURATION is at
     * least 3000. The result is an empty list when the query finds no rows or when every track is
     * shorter.
     */
    List<Track> getItems() {

        List<Track> tracks = new ArrayList<>();

        ContentResolver resolver = getActivity().getContentResolver();

        Cursor cursor = resolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            Track.COLUMNS,
            null,
            null,
            null
        );
        LogUtil.d(TAG, "cursor.getCount() -> " + cursor.getCount());
        while (cursor.moveToNext()) {
            // DURATION is in milliseconds, so a 2999 ms clip is skipped and a 3000 ms clip is
            // kept.
            if (cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) >= 3000) { // over 3 sec
                Track track = new Track(cursor);
                tracks.add(track);
                LogUtil.d(TAG, "title: " + track.title + ", path: " + track.path + ", uri: " + track.uri);
            }
        }

        // Closes the cursor only after the loop, because each Track reads its values from the
        // cursor's current row while the loop runs.
        cursor.close();

        return tracks;

    }

    /**
     * Builds one row per Track showing only its title and artist. A new item_sound view is
     * inflated on each call; convertView is never reused.
     */
    public static class SoundListAdapter extends ArrayAdapter<Track> {
        public SoundListAdapter(Context context, int resource, List<Track> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_sound, parent, false);

            ImageView playButtonView = (ImageView) view.findViewById(R.id.item_sound_play_button);
            TextView titleView = (TextView) view.findViewById(R.id.item_sound_title);
            TextView artistView = (TextView) view.findViewById(R.id.item_sound_artist);

            Track track = getItem(position);
            titleView.setText(track.title);
            artistView.setText(track.artist);

            return view;
        }
    }

    /**
     * Holds one audio row. COLUMNS is the projection for the query in getItems, so it must list
     * every column the constructor reads; a column left out gives getColumnIndex a result of -1.
     */
    static class Track {
        public static final String[] COLUMNS = {
            BaseColumns._ID,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.Audio.AudioColumns.ARTIST_ID,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AudioColumns.TRACK
        };

        public long id;
        public String title;
        public String album;
        public String artist;
        public long albumId;
        public long artistId;
        public long duration;
        public int trackNo;
        public String path;
        public Uri uri;

        public Track(Cursor cursor) {
            this.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            this.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            this.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            this.album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            this.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            this.albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            this.artistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
            this.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            this.trackNo = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK));
            // Appends the row id to the external audio URI; for example, id 42 becomes the base
            // URI followed by /42.
            this.uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, this.id);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG, "[onItemClick] id: " + id);

        // The position indexes the adapter's list, which keeps the order that getItems produced.
        Track track = mSoundAdapter.getItem(position);

        LogUtil.d(TAG, "[onItemClick] uri: " + track.uri);

        AlbumDialog_.builder().build().show(getFragmentManager(), "");

    }

}
