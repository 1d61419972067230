/*
 * Lists the trigger types the application reports as available and lets the user pick one.
 * onCreate builds the ListView and its adapter once per fragment instance, and onCreateDialog
 * places that same view in an AlertDialog without buttons. A row tap reports the chosen type's
 * code to the attached activity and then closes the dialog. Rows are drawn by TriggerListAdapter,
 * which reuses recycled row views through ViewHolder tags.
 */
package com.calvetia.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvetia.CalvetiaApplication;
import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.util.LogUtil;
import com.m2.dialog.DialogFragmentOnItemClickListener;

import java.util.List;

/**
 * トリガ選択ダイアログ
 */
public class TriggerSelectDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = TriggerSelectDialog.class.getSimpleName();

    /**
     * Created in onCreate and used later by onCreateDialog and onItemClick, which the fragment
     * lifecycle calls afterwards.
     */
    private ListView mTriggerListView;

    /**
     * Listener notified of the selected trigger, set when the attached activity implements it.
     */
    private DialogFragmentOnItemClickListener mListener;

    /**
     * {@inheritDoc}
     *
     * @see android.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        LogUtil.d(TAG, "[onAttach]");
        super.onAttach(activity);
        // When the activity does not implement the listener, a tap only closes the dialog.
        if (activity instanceof DialogFragmentOnItemClickListener) {
            mListener = (DialogFragmentOnItemClickListener)activity;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.DialogFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateDialog]");
        super.onCreate(savedInstanceState);

        // Built here rather than in onCreateDialog so the adapter and click handler are in place
        // before the dialog wraps the view.
        mTriggerListView = new ListView(getActivity());
        mTriggerListView.setOnItemClickListener(this);

        // The values are raw pixels, so the spacing looks smaller on denser screens.
        mTriggerListView.setPadding(24, 20, 24, 24);

        // Assumes the host application class is CalvetiaApplication; any other application class
        // makes this cast throw ClassCastException.
        CalvetiaApplication application = (CalvetiaApplication)getActivity().getApplication();

        TriggerListAdapter adapter =
        new TriggerListAdapter(
            getActivity(),
            application.getAvailabeTriggerTypes()
        );

        mTriggerListView.setAdapter(adapter);
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
               .setTitle(R.string.dialog_title_trigger_select)
               .setView(mTriggerListView)
               .create();
    }

    /**
     * {@inheritDoc}
     *
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
     *      android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions follow the adapter's list order, so the item at the tapped position is the
        // chosen trigger type.
        CalvetiaContent.Tasks.TriggerType triggerType =
                (CalvetiaContent.Tasks.TriggerType)mTriggerListView.getAdapter().getItem(position);

        // リスナーへイベント通知
        if (null != mListener) {
            Bundle bundle = new Bundle();
            // Listeners read the code under "triggerTypeCode", not under the trigger_type_code key
            // that TriggerInputDialog uses.
            bundle.putInt("triggerTypeCode", triggerType.getCode());

            mListener.onItemClick(this, bundle);
        } // if

        // ダイアログをクローズ
        dismiss();
    }

    /**
     * Caches the three row views, found once per inflated row, so recycled rows skip findViewById.
     */
    private static class ViewHolder  {
        ImageView itemIconView;
        TextView  itemNameView;
        TextView  itemDescView;

        public ViewHolder(View view) {
            itemIconView = (ImageView) view.findViewById(R.id.item_actrigger_icon);
            itemNameView = (TextView) view.findViewById(R.id.item_actrigger_name);
            itemDescView = (TextView) view.findViewById(R.id.item_actrigger_desc);
        }
    }

    public static class TriggerListAdapter extends ArrayAdapter<CalvetiaContent.Tasks.TriggerType> {
        public TriggerListAdapter(Context context, List<CalvetiaContent.Tasks.TriggerType> objects) {
            // Passes -1 as the layout resource because getView inflates item_actrigger itself.
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder stored as the tag; otherwise the tag stored earlier is read back.
            if (null == convertView) {
                convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_actrigger, parent, false);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } // if
            else {
                holder = (ViewHolder) convertView.getTag();
            } // else

            // Every bind sets all three fields, so a recycled row never shows values left over
            // from its previous type.
            CalvetiaContent.Tasks.TriggerType triggerType = getItem(position);
            holder.itemNameView.setText(triggerType.getDisplayName());
            holder.itemIconView.setImageResource(triggerType.getIcon());
            holder.itemDescView.setText(triggerType.getDescription());

            return convertView;
        } // getView()
    } // class TriggerListAdapter
}
