/*
 * Adapts IconWithText2Item rows for a list, and each row shows an icon, a name and a description.
 * The layout is item_icon_with_text2 unless the three-argument constructor receives a positive
 * layout id, and any layout used must contain item_icon, item_name and item_desc. Row views are
 * recycled, with a ViewHolder kept in each view's tag.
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

import java.util.List;

public class IconWithText2Adapter extends ArrayAdapter<IconWithText2Item> {

    private int layoutRes = R.layout.item_icon_with_text2;

    public IconWithText2Adapter(Context context, int layoutRes, List<IconWithText2Item> items) {
        // The base class never inflates the 0 resource id, because getView is overridden.
        super(context, 0, items);
        // A zero or negative id keeps the default layout.
        if (layoutRes > 0) this.layoutRes = layoutRes;
    }

    public IconWithText2Adapter(Context context, List<IconWithText2Item> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated and its child lookups are cached once; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(layoutRes, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        IconWithText2Item data = getItem(position);
        viewHolder.iconView.setImageResource(data.icon);
        viewHolder.nameView.setText(data.name);
        viewHolder.descView.setText(data.description);

        return convertView;
    }

    /**
     * Caches the three child views, so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {

        ImageView iconView;
        TextView nameView;
        TextView descView;

        public ViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.item_icon);
            nameView = (TextView) view.findViewById(R.id.item_name);
            descView = (TextView) view.findViewById(R.id.item_desc);
        }
    }

}
