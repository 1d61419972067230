/*
 * Binds launchable activities to grid cells, each showing the activity's icon and label. The
 * constructor loads every icon up front into a map; getView then reads the icon from that map and
 * loads the label each time a cell is bound. Cells are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.calvetia.fragment.dialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetia.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid adapter of launchable activities. Icons are loaded once in the constructor, keyed by
 * package and activity name.
 */
public class AppsListAdapter extends ArrayAdapter<ResolveInfo> {

    private PackageManager mPackageManager;
    private Map<String, Drawable> appIcons;

    public AppsListAdapter(Context context, List<ResolveInfo> objects,
            PackageManager pm) {
        // -1 because getView inflates its own layout, so ArrayAdapter's default view creation is
        // never used.
        super(context, -1, objects);
        mPackageManager = pm;

        appIcons = new HashMap<String, Drawable>();

        for (ResolveInfo appInfo : objects) {
            // Each activity has its own key, so two activities of one package keep their own icons.
            appIcons.put(appInfo.activityInfo.packageName + "/" + appInfo.activityInfo.name,
                    appInfo.activityInfo.loadIcon(mPackageManager));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled cell reuses the holder from its tag, skipping the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.dialog_action_apps_grid_item, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResolveInfo appInfo = getItem(position);

        // The key is built as in the constructor; an entry missing from the map gives a null
        // drawable and an empty icon.
        holder.iconView.setImageDrawable(appIcons.get(
                appInfo.activityInfo.packageName + "/" + appInfo.activityInfo.name));
        // Labels are not cached and are loaded from PackageManager on each bind.
        holder.nameView.setText(appInfo.activityInfo.loadLabel(mPackageManager));

        return convertView;
    }

    private static class ViewHolder {

        ImageView iconView;
        TextView nameView;

        public ViewHolder(View view) {
            iconView = view.findViewById(R.id.fragment_action_apps_grid_item_icon);
            nameView = view.findViewById(R.id.fragment_action_apps_grid_item_name);
        }
    }
}
