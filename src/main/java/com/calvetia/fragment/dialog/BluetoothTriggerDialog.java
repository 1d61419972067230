/*
 * Lets the user pick a Bluetooth device and whether a trigger fires on connect, disconnect or
 * both, and turns that choice into a TriggerBluetooth. onCreateDialog builds the views and
 * restores an earlier choice from the arguments. onStart registers a receiver and starts device
 * discovery, and each newly found device is appended to two parallel lists that feed the list
 * view; onStop cancels discovery and unregisters the receiver. Tapping a row copies that device's
 * name and address into the selected fields, which getInputErrorMessage checks and getTrigger
 * reads together with the spinner position.
 */
package com.calvetia.fragment.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Trigger;
import com.calvetia.content.TriggerBluetooth;
import com.calvetia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BluetoothTriggerDialog extends TriggerInputDialog 
	implements AdapterView.OnItemClickListener {
	public static final String TAG = BluetoothTriggerDialog.class.getSimpleName();

    /**
     * Item positions of the "when" spinner. onCreateDialog and getTrigger both map them to the
     * whenConnected/whenDisconnected pair, so they are read as the spinner's item order in the
     * layout.
     */
    private static final int POSITION_WHEN_CONNECTED = 0;
    private static final int POSITION_WHEN_DISCONNECTED = 1;
    private static final int POSITION_WHEN_BOTH = 2;

	private Spinner mWhenSpinner;
	private ProgressBar mDeviceSearchProgressBar;
    private TextView mSelectedDevice;
	private ListView mDeviceListView;

	/**
	 * mDeviceNames and mDevices are kept parallel: row i of the list view shows the label of
	 * mDevices.get(i), which onItemClick relies on. Both lists only grow.
	 */
	private List<String> mDeviceNames = new ArrayList<String>();
	private List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

	private BluetoothAdapter mBluetoothAdapter;
    /**
     * The current choice. The address marks whether a device is chosen at all, while the name may
     * be null or empty, in which case the address is shown instead.
     */
    private String mSelectedDeviceName;
    private String mSelectedDeviceAddress;
	
	/**
	 * Created and registered in each onStart and unregistered in the matching onStop, so discovery
	 * broadcasts touch the views only while the dialog is started.
	 */
	private BluetoothDeviceFoundReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final View view = LayoutInflater.from(getActivity()).
				inflate(R.layout.dialog_trigger_bluetooth, null);
		mWhenSpinner = (Spinner) view.findViewById(R.id.dialog_trigger_bluetooth_when);
		mDeviceSearchProgressBar = (ProgressBar) view.findViewById(R.id.dialog_trigger_bluetooth_progress);
        mSelectedDevice = (TextView) view.findViewById(R.id.dialog_trigger_bluetooth_selected_device);
		mDeviceListView = (ListView) view.findViewById(R.id.dialog_trigger_bluetooth_device);
		mDeviceListView.setOnItemClickListener(this);
		final TextView emptyTextView = (TextView) view.findViewById(R.id.dialog_trigger_bluetooth_empty);
		mDeviceListView.setEmptyView(emptyTextView);

        // Missing keys read as false or null. When both flags are false, the spinner keeps the
        // default position from the layout.
        final Bundle args = getArguments();
        if(args != null){
            boolean whenConnected = args.getBoolean("when_connected");
            boolean whenDisconnected = args.getBoolean("when_disconnected");
            if(whenConnected && whenDisconnected){
                mWhenSpinner.setSelection(POSITION_WHEN_BOTH);
            }else if(whenDisconnected){
                mWhenSpinner.setSelection(POSITION_WHEN_DISCONNECTED);
            }else if(whenConnected){
                mWhenSpinner.setSelection(POSITION_WHEN_CONNECTED);
            }

            mSelectedDeviceName = args.getString("device_name");
            mSelectedDeviceAddress = args.getString("device_address");
            // Same fallback as getDisplayDeviceName: an unnamed device is shown by its address.
            String displayDeviceName = TextUtils.isEmpty(mSelectedDeviceName)
                    ? mSelectedDeviceAddress: mSelectedDeviceName;
            mSelectedDevice.setText(displayDeviceName);
        }

		return createDialog(R.string.dialog_title_trigger_bluetooth, view);
	}

	@Override
	public void onStart() {
		super.onStart();

		LogUtil.d(TAG, "[onStart]");

		// Bluetoothデバイスが見つかった場合に発生するイベントをインターセプトする準備を行う
		IntentFilter filter = new IntentFilter();
		// The receiver is registered before startDiscovery is called, so the started broadcast
		// that shows the progress bar is not missed.
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mReceiver = new BluetoothDeviceFoundReceiver();
		getActivity().registerReceiver(mReceiver, filter);

		// With Bluetooth off, no discovery runs and no finished broadcast will come, so the
		// progress bar is hidden here and the list shows its empty view.
		if(mBluetoothAdapter.isEnabled() == false){
			// ユーザに対しBluetooth設定を促す
			MessageDisplayDialog_.builder().
					message(getString(R.string.msg_warn_turn_on_bluetooth)).
					build().show(getFragmentManager(), "");
			mDeviceSearchProgressBar.setVisibility(View.INVISIBLE);
		}else{
			// Bluetoothがオンの場合はBluetoothデバイス検索を開始
			mBluetoothAdapter.startDiscovery();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LogUtil.d(TAG, "[onStop]");
		// Discovery is cancelled only if it is still running, so it does not keep searching after
		// the dialog stops.
		if(mBluetoothAdapter.isDiscovering()){
			mBluetoothAdapter.cancelDiscovery();
		}
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public CalvetiaContent.Tasks.TriggerType getTriggerType() {
		return CalvetiaContent.Tasks.TriggerType.BLUETOOTH;
	}

	@Override
	public String getInputErrorMessage() {
        // Only the address is checked, because getTrigger stores the address as the device
        // identity and the name may be empty.
        if(TextUtils.isEmpty(mSelectedDeviceAddress)){
            return getString(R.string.msg_warn_specify_bluetooth_device);
        }
		return null;
	}

	@Override
	public Trigger getTrigger() {
		final TriggerBluetooth trigger = new TriggerBluetooth();
		
		// Any position other than the three constants leaves both flags as TriggerBluetooth
		// initialises them.
		final int selectedItemPosition = mWhenSpinner.getSelectedItemPosition();
		switch (selectedItemPosition){
		case POSITION_WHEN_CONNECTED:
            trigger.whenConnected = true;
            trigger.whenDisconnected = false;
			break;
		case POSITION_WHEN_DISCONNECTED:
            trigger.whenConnected = false;
            trigger.whenDisconnected = true;
			break;
		case POSITION_WHEN_BOTH:
            trigger.whenConnected = true;
            trigger.whenDisconnected = true;
			break;
		}

		trigger.deviceName = mSelectedDeviceName;
		trigger.deviceAddress = mSelectedDeviceAddress;

		return trigger;
	}


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The label comes from the list view and the device from mDevices at the same position;
        // this pairing holds because the two lists grow together.
        String displayDeviceName = (String) mDeviceListView.getItemAtPosition(position);
        mSelectedDevice.setText(displayDeviceName);
        BluetoothDevice device = mDevices.get(position);
        mSelectedDeviceName = device.getName();
        mSelectedDeviceAddress = device.getAddress();
    }

    private String getDisplayDeviceName(BluetoothDevice device){
        return TextUtils.isEmpty(device.getName())? device.getAddress(): device.getName();
    }
	
	private class BluetoothDeviceFoundReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			LogUtil.d(TAG, "[onReceive] action: " + intent.getAction());
			
			// The started and finished broadcasts only toggle the progress bar; the found
			// broadcast changes the lists.
			if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)){
				LogUtil.d(TAG, "[onReceive] ACTION_DISCOVERY_STARTED");
				mDeviceSearchProgressBar.setVisibility(View.VISIBLE);
			}else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
				LogUtil.d(TAG, "[onReceive] ACTION_DISCOVERY_FINISHED");
				mDeviceSearchProgressBar.setVisibility(View.INVISIBLE);
			}else if(intent.getAction().equals(BluetoothDevice.ACTION_FOUND)){
				LogUtil.d(TAG, "[onReceive] ACTION_FOUND");
				
				final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				final String name = device.getName();
				final String address = device.getAddress();
				Log.d(TAG, "[onReceive] Bluetooth device found. name: " + name + ", address: " + address);

				// BluetoothDevice equality compares hardware addresses, so a device reported more
				// than once during one discovery is listed once.
				if(!mDevices.contains(device)){
					mDevices.add(device);
					mDeviceNames.add(getDisplayDeviceName(device));
					// A new adapter over the whole name list is set after each new device, which
					// redraws the list with the added row.
					final ArrayAdapter<String> deviceNamesAdapter = new ArrayAdapter<String>(
							context,
							android.R.layout.simple_list_item_1, 
							mDeviceNames);
					mDeviceListView.setAdapter(deviceNamesAdapter);
				}

			}
		}
	}
}
