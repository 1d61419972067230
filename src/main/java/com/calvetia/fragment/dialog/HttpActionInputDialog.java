/*
 * Edits an HTTP action: a URL, a GET or POST method, optional name/value parameters kept as rows
 * of a TableLayout, and optional basic-auth credentials. onCreate finds the views in the body view
 * from ActionInputDialog and wires up the checkbox and the add and remove buttons. onCreateView
 * then fills the views from the arguments Bundle before the parent builds the view. getInputData
 * reads the form back into a Bundle with the same keys the arguments use; if the URL fails the
 * pattern, the Bundle carries only BUNDLE_KEY_ERR_MSG. The view fields are set in onCreate, so the
 * later methods rely on it having run first.
 */
package com.calvetia.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calvetia.R;
import com.calvetia.content.CalvetiaContent;
import com.calvetia.content.HttpAction;
import com.calvetia.util.LogUtil;
import com.calvetia.util.MapUtil;
import com.m2.util.AndroidUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A dialog to edit HTTP action.
 * 
 */
public class HttpActionInputDialog extends ActionInputDialog {
	
	public final static String TAG = HttpActionInputDialog.class.getSimpleName();
	
	private final static String URL_REGEXP = "https?://.+\\..+";
	/**
	 * The invisible variant uses height 0 to collapse the basic auth rows.
	 */
	private static final TableLayout.LayoutParams BASIC_AUTH_VISIBLE_PARAMS = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
	private static final TableLayout.LayoutParams BASIC_AUTH_INVISIBLE_PARAMS = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 0);

	EditText url;
	Spinner method;
	CheckBox mBasicAuthCheckBox;
	EditText mBasicAuthUser;
	EditText mBasicAuthPass;
	ImageButton paramRemoveBtn;
	ImageButton paramAddBtn;
	TableLayout paramsTable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// view is an inherited field; the checkbox listener uses it later to find the basic-auth
		// block.
		view = getBodyView();
		url = (EditText)view.findViewById(R.id.dialog_action_http_url);
		method = (Spinner)view.findViewById(R.id.dialog_action_http_method);
		mBasicAuthCheckBox = (CheckBox) view.findViewById(R.id.dialog_action_http_basicauth_enable);
		mBasicAuthUser = (EditText) view.findViewById(R.id.dialog_action_http_basicauth_user);
		mBasicAuthPass = (EditText) view.findViewById(R.id.dialog_action_http_basicauth_pass);
		paramRemoveBtn = (ImageButton)view.findViewById(R.id.dialog_action_http_remove);
		paramAddBtn = (ImageButton)view.findViewById(R.id.dialog_action_http_add);
		paramsTable = (TableLayout)view.findViewById(R.id.dialog_action_http_params);
		
		// Toggling enables the two fields only while the box is checked and swaps the shared
		// static LayoutParams on the basic-auth block, so WRAP_CONTENT shows it and height 0
		// collapses it.
		mBasicAuthCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mBasicAuthUser.setEnabled(isChecked);
				mBasicAuthPass.setEnabled(isChecked);

				if (isChecked) {
					view.findViewById(R.id.dialog_action_http_basicauth_parameters).setLayoutParams(BASIC_AUTH_VISIBLE_PARAMS);
				} else {
					view.findViewById(R.id.dialog_action_http_basicauth_parameters).setLayoutParams(BASIC_AUTH_INVISIBLE_PARAMS);
				}
			}
		});
		
		paramRemoveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At least one row is kept: with a count of 1 nothing is removed, otherwise the
				// last row goes.
				int count = paramsTable.getChildCount();
				if (count > 1) {
					paramsTable.removeViewAt(count - 1);
				}
			}
		});
		
		paramAddBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The new row starts empty; getInputData skips rows with an empty name, so blank
				// rows add no parameter.
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.http_param_row, null);
				paramsTable.addView(view);
			}
		});
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d(TAG, "[onCreateView]");
		
		// In a debuggable build the URL field is prefilled, and a saved URL in the arguments below
		// overrides it.
		if (AndroidUtil.isDebaggable(getActivity())) {
			url.setText("http://www.demo-site.example");
		}
		
		Bundle args = getArguments();
		if (args != null) {
			
			String urlValue = args.getString("url");
			String methodValue = args.getString("method");
			String parametersValue = args.getString("parameters");
			String basicAuthUsernameValue = args.getString("basic_auth_username");
			String basicAuthPasswordValue = args.getString("basic_auth_password");
			
			if (!TextUtils.isEmpty(urlValue)) {
				url.setText(urlValue);
			}

			if (!TextUtils.isEmpty(methodValue)) {
				// valueOf throws for a name that is not a HttpAction.Method constant; GET maps to
				// position 0, POST to 1, and any other constant falls back to 0.
				HttpAction.Method httpMethod = HttpAction.Method.valueOf(methodValue);
				switch (httpMethod) {
				case GET:
					method.setSelection(0);
					break;
				case POST:
					method.setSelection(1);
					break;
				default:
					method.setSelection(0);
				}
			}
			
			// Each stored parameter becomes one row; with none stored, a single empty row is added
			// so there is something to fill in.
			if (!TextUtils.isEmpty(parametersValue)) {
				Map<String, String> params = MapUtil.convert(parametersValue);
				for (Map.Entry<String, String> param : params.entrySet()) {
					addParamRow(param.getKey(), param.getValue());
				}
			} else {
				addParamRow("", "");
			}
			
			// Credentials are restored only as a pair, just as getInputData saves them only when
			// both are filled.
			if (!TextUtils.isEmpty(basicAuthUsernameValue) && !TextUtils.isEmpty(basicAuthPasswordValue)) {
				mBasicAuthCheckBox.setChecked(true);
				mBasicAuthUser.setEnabled(true);
				mBasicAuthPass.setEnabled(true);
				
				mBasicAuthUser.setText(basicAuthUsernameValue);
				mBasicAuthPass.setText(basicAuthPasswordValue);
			}
			
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public CalvetiaContent.Action.ActionType getActionType() {
		return CalvetiaContent.Action.ActionType.HTTP;
	}

	@Override
	protected String getDialogTitle() {
		return getString(R.string.dialog_title_action_http);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.dialog_action_input_http;
	}

	@Override
	protected Bundle getInputData() {
		LogUtil.d(TAG, "[getInputData]");
		Bundle data = new Bundle();
		String urlValue = url.getText().toString();
		
		// On a bad URL nothing else is read, and the Bundle holds only the error message.
		if (!urlValue.matches(URL_REGEXP)) {
			data.putString(BUNDLE_KEY_ERR_MSG, getString(R.string.msg_warn_illegall_url));
		} else {
			String selectionMethod = method.getSelectedItem().toString();
	
			Map<String, String> params = new HashMap<String, String>();
			int childCount = paramsTable.getChildCount();
			for(int i = 0; i < childCount; i++) {
				// Each row is taken as a TableRow whose first two children are the name and value
				// TextViews; if two rows share a name, the later row's value replaces the earlier
				// one in the map.
				TableRow row = (TableRow)paramsTable.getChildAt(i);
				String name = ((TextView)row.getChildAt(0)).getText().toString();
				String value = ((TextView)row.getChildAt(1)).getText().toString();
				if (!TextUtils.isEmpty(name)) {
					params.put(name, value);
				}
			}
			
			data.putString("url", urlValue);
			data.putString("method", selectionMethod);
			if (!params.isEmpty()) {
				// Saved as the map's toString form, for example {q=1, page=2} in HashMap order;
				// this is the string onCreateView later passes to MapUtil.convert.
				data.putString("parameters", params.toString());
			}
			
			// With the box checked but either field blank, no credentials are stored.
			if (mBasicAuthCheckBox.isChecked()) {
				if (!TextUtils.isEmpty(mBasicAuthUser.getText()) && !TextUtils.isEmpty(mBasicAuthPass.getText())) {
					data.putString("basic_auth_username", mBasicAuthUser.getText().toString());
					data.putString("basic_auth_password", mBasicAuthPass.getText().toString());
				}
			}
		}
		
		return data;
	}
	
	private void addParamRow(String name, String value) {
		paramsTable.addView(createParamRow(name, value));
	}

	private TableRow createParamRow(String name, String value) {
		TableRow row = inflateParameterRowLayoutView();
		((TextView)row.getChildAt(0)).setText(name);
		((TextView)row.getChildAt(1)).setText(value);
		return row;
	}
	
	private TableRow inflateParameterRowLayoutView() {
		return (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.http_param_row, null);
	}
}
