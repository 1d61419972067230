/*
 * Supplies spinner items for choosing a ringtone, built once in the constructor. The list starts
 * with a "none" entry taken from a string resource. It then adds one item per row of the
 * RingtoneManager cursor, each holding the row's title and a URI built from that row. The closed
 * spinner relies on ArrayAdapter's default view, which shows toString, while the dropdown rows use
 * a custom layout.
 */
package com.calvetia;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RingtoneArrayAdapter extends ArrayAdapter<RingtoneArrayAdapter.RingtoneItem> {
    public static final String TAG = RingtoneArrayAdapter.class.getSimpleName();

    public RingtoneArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        List<RingtoneItem> ringtoneTitleList = new ArrayList<>();

        // This first item keeps a null uri, which sets it apart from every ringtone entry added
        // below.
        RingtoneItem defaultItem = new RingtoneItem();
        defaultItem.title = context.getString(R.string.ringtone_adapter_item_none);
        ringtoneTitleList.add(defaultItem);

        RingtoneManager ringtoneManager = new RingtoneManager(context);
        Cursor c = ringtoneManager.getCursor();
        try {
            while (c.moveToNext()) {
                RingtoneItem item = new RingtoneItem();
                item.title = c.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                item.uri = Uri.parse(c.getString(RingtoneManager.URI_COLUMN_INDEX) + "/"
                        + c.getString(RingtoneManager.ID_COLUMN_INDEX));
                Log.d(TAG, "title " + item.title + ", uri: " + item.uri);
                ringtoneTitleList.add(item);
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            if (!c.isClosed()) {
                c.close();
            }
        }
        addAll(ringtoneTitleList);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // A new row view is inflated on every call, and the recycled view passed in is not reused.
        view = LayoutInflater.from(getContext()).inflate(R.layout.ringtone_spinner_item, null);
        RingtoneItem ringtoneItem = getItem(position);
        TextView title = (TextView) view.findViewById(R.id.ringtone_spinner_item_name);
        title.setText(ringtoneItem.title);
        return view;
    }

    public static class RingtoneItem {
        public String title;
        public Uri uri;

        @Override
        public String toString() {
            // ArrayAdapter's default views display this value, so the title is what appears in the
            // closed spinner.
            return title;
        }
    }
}
