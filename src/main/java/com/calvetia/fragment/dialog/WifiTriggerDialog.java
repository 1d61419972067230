/*
 * Builds the dialog for a Wi-Fi trigger, where the user chooses whether the trigger fires on Wi-Fi
 * turning on or off and can optionally name an SSID. Ticking the SSID checkbox calls enableSsid,
 * which scans nearby networks into a tappable list and prefills the connected SSID. Unticking it
 * calls disableSsid, which removes the list block. The adapter field is shared between enableSsid
 * and onItemClick, and getTrigger reads the spinner, checkbox and text field to build a
 * TriggerWifi.
 */
package com.calvetia.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.Trigger;
import com.calvetia.content.TriggerWifi;

import java.util.ArrayList;
import java.util.List;

public class WifiTriggerDialog extends TriggerInputDialog implements AdapterView.OnItemClickListener {
    /**
     * Tag
     */
    public static final String TAG = WifiTriggerDialog.class.getSimpleName();
    /**
     * Root of the inflated layout, kept so enableSsid and disableSsid can find the container that
     * scanBlock is added to and removed from.
     */
    View view;
    Spinner onOffSpinner;
    CheckBox ssidEnableCheck;
    EditText ssidEdit;
    ListView ssidScanList;
    LinearLayout scanBlock;
    /**
     * Set to a list of scanned SSIDs by enableSsid and cleared by disableSsid; onItemClick reads
     * items from it.
     */
    ListAdapter adapter;
    /**
     * POSITION ON
     */
    private static final int POSITION_TO_ON = 0;
    /**
     * POSITION OFF
     */
    private static final int POSITION_TO_OFF = 1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trigger_wifi, null);
        onOffSpinner = (Spinner) view.findViewById(R.id.fragment_trigger_wifi_on_off);
        ssidEnableCheck = (CheckBox) view.findViewById(R.id.fragment_trigger_wifi_ssid_enable);
        ssidEdit = (EditText) view.findViewById(R.id.fragment_trigger_wifi_ssid);
        scanBlock = (LinearLayout) view.findViewById(R.id.fragment_trigger_wifi_scan);
        ssidScanList = (ListView) view.findViewById(R.id.fragment_trigger_wifi_scan_list);
        ssidEdit.clearFocus();
        ssidScanList.setOnItemClickListener(this);

        ssidEnableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // チェックボックス状態に応じてEditTextの値をつける
                if (isChecked) {
                    enableSsid();
                }
                else {
                    disableSsid();
                }
            }
        });

        // 画面呼び出し元データ復元
        Bundle args = this.getArguments();
        if (args != null) {
            boolean toOff = args.getBoolean("to_off");
            String ssid = args.getString("ssid");

            onOffSpinner.setSelection(toOff ? POSITION_TO_OFF : POSITION_TO_ON);

            if (!TextUtils.isEmpty(ssid)) {
                // 状態復元
                enableSsid();
                ssidEnableCheck.setChecked(true);
                ssidEdit.setText(ssid);
            }
            else {
                disableSsid();
            }
        }
        else {
            // 新規入力時
            disableSsid();
        }
        return createDialog(R.string.dialog_title_trigger_wifi, view);
    }

    @Override
    public CalvetiaContent.Tasks.TriggerType getTriggerType() {
        return CalvetiaContent.Tasks.TriggerType.WIFI;
    }

    @Override
    public String getInputErrorMessage() {
        // Every input is accepted, because an unchecked SSID box simply leaves the SSID out of the
        // trigger.
        return null;
    }

    @Override
    public Trigger getTrigger() {
        TriggerWifi trigger = new TriggerWifi();

        int position = onOffSpinner.getSelectedItemPosition();
        // Position 0 sets toOn and position 1 sets toOff, so exactly one of the two flags is true.
        switch (position) {
            case POSITION_TO_ON:
                trigger.toOff = false;
                trigger.toOn = true;
                break;
            case POSITION_TO_OFF:
                trigger.toOff = true;
                trigger.toOn = false;
            default:
                break;
        }

        // When the box is unchecked the trigger's ssid field is left as TriggerWifi sets it by
        // default.
        if (ssidEnableCheck.isChecked()) {
            trigger.ssid = ssidEdit.getText().toString();
        }

        return trigger;
    }

    /**
     * When Select SSID from ListView, SSID set to EditText.
     * 
     * @param parent parent view
     * @param view view
     * @param position position
     * @param id id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds strings, either scanned SSIDs or BSSIDs, so the tapped item is copied
        // into the field as is.
        String ssid = (String) adapter.getItem(position);
        ssidEdit.setText(ssid);
    }

    /**
     * Enable SSID Text and ListView.
     */
    void enableSsid() {
        ssidEdit.setEnabled(true);
        ssidEdit.setFocusable(true);
        ssidEdit.setFocusableInTouchMode(true);

        // "WIFIスキャン"する
        List<String> ssidList = scan();
        // With nothing scanned, a warning message becomes the only list entry, and the list is
        // disabled so it cannot be picked as an SSID.
        if ((ssidList == null) || ssidList.isEmpty()) {
            // スキャン無し
            ssidList.add(getActivity().getString(R.string.msg_warn_wifi_disable));
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, ssidList);
            ssidScanList.setAdapter(adapter);
            ssidScanList.setEnabled(false);
        }
        else {
            // スキャン完了
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, ssidList);
            ssidScanList.setAdapter(adapter);
            ssidScanList.setEnabled(true);
        }

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.fragment_trigger_wifi);
        // Removing before adding keeps scanBlock in the layout only once, appended at the end,
        // even if enableSsid runs more than once.
        layout.removeView(scanBlock);
        layout.addView(scanBlock);

        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            // 現在接続しているSSID
            String ssid = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
            // Without a connection the platform reports its unknown-SSID placeholder, not a name.
            if (!TextUtils.isEmpty(ssid) && !WifiManager.UNKNOWN_SSID.equals(ssid)) {
                ssidEdit.setText(ssid);
            }
        }
    }

    /**
     * Disable SSID Text and ListView.
     */
    void disableSsid() {
        adapter = null;
        ssidEdit.setEnabled(false);
        ssidEdit.setFocusable(false);
        ssidEdit.setFocusableInTouchMode(false);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.fragment_trigger_wifi);
        layout.removeView(scanBlock);

    }

    /**
     * Execute WI-FI scan and return scan result.
     * 
     * @return scan SSIDs
     */
    List<String> scan() {
        // Returns an empty list when Wi-Fi is not enabled or when the system has no results.
        List<String> ssidList = new ArrayList<String>();
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            // startScan is asynchronous, so getScanResults returns the results the manager
            // currently holds, which may come from an earlier scan.
            wifiManager.startScan();

            List<ScanResult> scanResults = wifiManager.getScanResults();
            if ((scanResults == null) || scanResults.isEmpty()) {
                return ssidList;
            }
            ssidList = new ArrayList<String>();
            for (ScanResult scanResult : scanResults) {
                Log.d(TAG, "WI-FI Scan result SSID: " + scanResult.SSID + ", BSSID: " + scanResult.BSSID + ", level: "
                        + scanResult.level + ", frequency: " + scanResult.frequency);

                String s;
                // Hidden networks report an empty SSID, so the BSSID is listed in their place.
                if (TextUtils.isEmpty(scanResult.SSID)) {
                    s = scanResult.BSSID;
                }
                else {
                    s = scanResult.SSID;
                }
                // Only the first occurrence of a name is kept, and names stay in the order the
                // results list them.
                if (!ssidList.contains(s)) {
                    // 同じSSIDがいた場合は同じものを追加しない
                    ssidList.add(s);
                }
            }
        }
        return ssidList;
    }
}
