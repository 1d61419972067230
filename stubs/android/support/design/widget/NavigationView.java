/*
 * Stand-in for android.support.design.widget.NavigationView (design library, not served): a
 * vertical LinearLayout with the header layout of app:headerLayout on top and the items of the
 * menu app:menu listed below it. A tapped item runs its android:onClick method if it has one,
 * otherwise the OnNavigationItemSelectedListener; a checkable item it selects shows as checked.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends LinearLayout {

    /** Told when a menu item of the view is selected. */
    public interface OnNavigationItemSelectedListener {
        /** @return true to show the item as the selected item */
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu mMenu;
    private final ArrayAdapter<MenuItem> mAdapter;
    private int mHeaderCount;
    private OnNavigationItemSelectedListener mListener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (getBackground() == null) {
            TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
            setBackgroundColor(a.getColor(0, 0xFFFFFFFF));
            a.recycle();
        }
        // app:headerLayout and app:menu (res/values/attrs.xml), read by name.
        int headerLayout = 0;
        int menuRes = 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("headerLayout".equals(attrs.getAttributeName(i))) {
                headerLayout = attrs.getAttributeResourceValue(i, 0);
            } else if ("menu".equals(attrs.getAttributeName(i))) {
                menuRes = attrs.getAttributeResourceValue(i, 0);
            }
        }
        if (headerLayout != 0) {
            addView(LayoutInflater.from(context).inflate(headerLayout, this, false));
            mHeaderCount++;
        }

        // A PopupMenu only lends its framework Menu; the popup itself is never shown.
        PopupMenu popupMenu = new PopupMenu(context, this);
        mMenu = popupMenu.getMenu();
        if (menuRes != 0) {
            popupMenu.getMenuInflater().inflate(menuRes, mMenu);
        }
        // The list is built once here, so later menu changes are not shown. This differs from the
        // design library's view, which follows its menu.
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < mMenu.size(); i++) {
            if (mMenu.getItem(i).isVisible()) {
                items.add(mMenu.getItem(i));
            }
        }
        // Rows show only the item title, without the icon that the design library's view shows.
        mAdapter = new ArrayAdapter<MenuItem>(context,
                android.R.layout.simple_list_item_activated_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setActivated(getItem(position).isChecked());
                return view;
            }
        };
        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = mAdapter.getItem(position);
                // performIdentifierAction runs the item's android:onClick method, if any.
                boolean handled = mMenu.performIdentifierAction(item.getItemId(), Menu.FLAG_PERFORM_NO_CLOSE)
                        || (mListener != null && mListener.onNavigationItemSelected(item));
                if (handled && item.isCheckable()) {
                    item.setChecked(true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        mListener = listener;
    }

    public View getHeaderView(int index) {
        return index < mHeaderCount ? getChildAt(index) : null;
    }

    public Menu getMenu() {
        return mMenu;
    }
}
