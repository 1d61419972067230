/*
 * Lists LimitType values in item_actrigger rows, showing each type's icon, name and description.
 * The given array is copied into a new list, so later changes to the array don't reach the
 * adapter. Rows are recycled through a ViewHolder stored in each view's tag, so child views are
 * looked up only when a row is first inflated.
 */
package com.calvetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.google.common.collect.Lists;

public class LimitAdapter extends ArrayAdapter<CalvetiaContent.Limit.LimitType> {

    public LimitAdapter(Context context, CalvetiaContent.Limit.LimitType[] objects) {
        // The -1 layout id is never used, because getView inflates its own row layout.
        super(context, -1, Lists.newArrayList(objects));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Only a fresh row needs inflating and a new holder; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_actrigger, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CalvetiaContent.Limit.LimitType data = getItem(position);
        viewHolder.itemIconView.setImageResource(data.getIcon());
        viewHolder.itemNameView.setText(data.getName());
        viewHolder.descriptionView.setText(data.getDescription());

        return convertView;
    }

    /**
     * Holds the icon, name and description views of one row, so rebinding a recycled row needs no
     * further lookups.
     */
    private static class ViewHolder {

        ImageView itemIconView;
        TextView itemNameView;
        TextView descriptionView;

        public ViewHolder(View view) {
            itemIconView = (ImageView) view.findViewById(R.id.item_actrigger_icon);
            itemNameView = (TextView) view.findViewById(R.id.item_actrigger_name);
            descriptionView = (TextView) view.findViewById(R.id.item_actrigger_desc);
        }
    }
}
