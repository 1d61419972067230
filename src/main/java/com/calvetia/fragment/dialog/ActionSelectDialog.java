/*
 * Presents a list of action types for the user to pick when building a task. onCreate filters the
 * ActionType values against device hardware and an application attribute that records whether
 * text-to-speech is installed. It then fills a ListView through ActionTypeAdapter. onCreateDialog
 * only wraps that ready-made list, so onCreate must run first. A tap sends the chosen type's code
 * to the activity in a bundle under actionTypeCode and dismisses the dialog.
 */
package com.calvetia.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.util.LogUtil;
import com.m2.dialog.DialogFragmentOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActionSelectDialog extends DialogFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = ActionSelectDialog.class.getSimpleName();
	
	private ListView mActionListView;
	/**
	 * Assigned in onAttach only when the activity implements DialogFragmentOnItemClickListener;
	 * onItemClick calls it directly, so the host activity is expected to implement that interface.
	 */
	private DialogFragmentOnItemClickListener mListener;

	@Override
    public void onAttach(Activity activity) {
        LogUtil.d(TAG, "[onAttach]");
		super.onAttach(activity);
		
		if (activity instanceof DialogFragmentOnItemClickListener)  {
			LogUtil.d(TAG, "[onAttach] activity implements ActionSelectDialogListener");
			mListener = (DialogFragmentOnItemClickListener)activity;
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreate]");

		super.onCreate(savedInstanceState);
		Boolean ttsInstalled;
		CalvetiaApplication app = (CalvetiaApplication) getActivity().getApplication();
		// Defaults to false when the attribute was never set, so SPEECH stays hidden unless the
		// attribute was set to true.
		ttsInstalled = (Boolean) app.getAttribute("ttsInstalled", false);

		mActionListView = new ListView(this.getActivity());
		mActionListView.setOnItemClickListener(this);
		// setPadding takes raw pixels, so this padding does not scale with screen density.
		mActionListView.setPadding(24, 20, 24, 24);
		List<ActionType> actionTypeList = new ArrayList<ActionType>();
		// Iteration follows ActionType declaration order, which becomes the list order; SOUND is
		// always skipped, and CAMERA, RECORDING, TELEPHONE, SMS and SPEECH are skipped when their
		// hardware or engine is absent.
		for (ActionType actionType : ActionType.values()) {
			//remove sound recorder action
			if(actionType == ActionType.SOUND) continue;
			// カメラが無いときは表示しない
			if (actionType == ActionType.CAMERA && (!this.hasCamera())) {
				// CAMERAが搭載されていないので除外する
				LogUtil.d(TAG, "[onCreate] Action excluded 'CAMERA'.");
				continue;
			}
			// マイクが無いときは表示しない
			if (actionType == ActionType.RECORDING && (!this.hasMicrophone())) {
				// RECORDINGが搭載されていないので除外する
				LogUtil.d(TAG, "[onCreate] Action excluded 'RECORDING'.");
				continue;
			}
			// 電話(SMS)がないときは表示しない
			if ((actionType == ActionType.TELEPHONE || actionType == ActionType.SMS) && (!this.hasTelephony())) {
				// テレフォニー機能が搭載されていないので除外する
				LogUtil.d(TAG, "[onCreate] Action excluded 'SMS'.");
				continue;
			}
			if (actionType == ActionType.SPEECH && ttsInstalled == false) {
				// 音声変換(TTS)がないときは表示しない
				LogUtil.d(TAG, "[onCreate] Action excluded 'SPEECH'.");
				continue;
			}

			actionTypeList.add(actionType);
		}
		ActionTypeAdapter adapter = new ActionTypeAdapter(this.getActivity(), actionTypeList);
		mActionListView.setAdapter(adapter);
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreateDialog]");
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.dialog_title_action_select)
		.setView(mActionListView)
		.create();
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes the filtered adapter list, not ActionType.values(), so it differs from
		// a type's ordinal whenever an earlier type was filtered out.
		ActionType actType = (ActionType)mActionListView.getAdapter().getItem(position);
		
		Bundle data = new Bundle();
		data.putInt("actionTypeCode", actType.getCode());

		mListener.onItemClick(this, data);
		
		this.dismiss();
	}
	

	/**
	 * このデバイスにカメラが搭載されているかを判定します。
	 * 
	 * @return true:カメラ搭載 false:カメラ非搭載
	 */
	@SuppressWarnings("deprecation")
	private boolean hasCamera() {
		// Counts every camera the deprecated Camera API reports, front or back, so a device with
		// only a front camera still shows CAMERA.
		return Camera.getNumberOfCameras() > 0;
	}
	

	/**
	 * このデバイスにマイクが搭載されているかを判定します。
	 * 
	 * @return true:マイク搭載 false:マイク非搭載
	 */
	private boolean hasMicrophone() {
		return getActivity().getPackageManager().hasSystemFeature("android.hardware.microphone");
	}

	/**
	 * このデバイスに音声通話機能が搭載されているかを判定します。
	 * (=SMS送信が可能か)
	 * 
	 * @return true:音声通話機能搭載 false:音声通話機能非搭載
	 */
	private boolean hasTelephony() {
		return getActivity().getPackageManager().hasSystemFeature("android.hardware.telephony");
	}


	/**
	 * Holds the three child views of an item_actrigger row so that recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder {
        ImageView itemIconView;
        TextView itemNameView;
        TextView descriptionView;

        public ViewHolder(View v) {
			itemIconView = (ImageView)v.findViewById(R.id.item_actrigger_icon);
			itemNameView = (TextView)v.findViewById(R.id.item_actrigger_name);
			descriptionView = (TextView)v.findViewById(R.id.item_actrigger_desc);
        }
}
	
	
	public class ActionTypeAdapter extends ArrayAdapter<ActionType> {
		public ActionTypeAdapter(Context context, List<ActionType> objects) {
			// Passes -1 as the layout resource because getView inflates item_actrigger itself;
			// ArrayAdapter's default view creation is never used.
			super(context,  -1, objects);
		}
		
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        // New rows are inflated and tagged with a holder; recycled rows reuse the holder
	        // stored as their tag.
	        if (convertView == null) {
	            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_actrigger, parent, false);
	            holder = new ViewHolder(convertView);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

	        ActionType actionType = getItem(position);
	        
	        holder.itemIconView.setImageResource(actionType.getIcon());
	        holder.itemNameView.setText(actionType.getDisplayName());
	        holder.descriptionView.setText(actionType.getDescription());
	        
	        return convertView;
	    }
	}
}
