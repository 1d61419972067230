/*
 * Base dialog for entering the settings of one task action, built as an AlertDialog with a single
 * OK button. A subclass's TaskActionInputDialog annotation supplies the title and layout; without
 * it, getDialogTitle and getLayoutResourceId are used instead. On OK, onClick asks the subclass
 * for getInputData, adds the action index from the fragment arguments, and hands the bundle to the
 * hosting activity if it implements DialogFragmentListener. newInstance picks the concrete dialog
 * class from the TaskAction annotation on an ActionType's action class.
 */
package com.calvetia.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvetia.TaskAddActivity;
import com.calvetia.WidgetConfigActivity;
import com.calvetia.annotation.TaskAction;
import com.calvetia.annotation.TaskActionInputDialog;
import com.calvetia.content.CalvetiaContent.Action.ActionType;
import com.calvetia.util.LogUtil;
import com.m2.dialog.DialogFragmentListener;

public abstract class ActionInputDialog extends DialogFragment implements DialogInterface.OnClickListener {

	private static final String TAG = ActionInputDialog.class.getSimpleName();

	/**
	 * Argument key for the action's position; onClick also writes the index into the result bundle
	 * under this key, using 0 when no arguments were set.
	 */
	public static final String ARGS_KEY_ACTION_INDEX = "position";
	public static final String BUNDLE_KEY_ERR_MSG = "err_msg";

	/**
	 * Set only in onAttach when the activity implements DialogFragmentListener; while null, button
	 * clicks are logged but not reported.
	 */
	protected DialogFragmentListener mListener;
	protected View view;

	protected String getDialogTitle() {
		return null ;
	};

	protected int getLayoutResourceId() { return -1; };

	public String getTitle() {
		TaskActionInputDialog dialogInfo = getClass().getAnnotation(TaskActionInputDialog.class);
		// Returns an empty string rather than null when the annotation is absent, which
		// onCreateDialog's TextUtils.isEmpty check treats as no title.
		return dialogInfo != null ? this.getString(dialogInfo.title()) : "";
	}

	public View getLayout() {
		if (view == null) {
			TaskActionInputDialog dialogInfo = getClass().getAnnotation(TaskActionInputDialog.class);
			if (dialogInfo != null) {
            	// Kept in the shared view field, so later calls return this same instance instead
            	// of inflating again.
            	view = LayoutInflater.from(getActivity()).inflate(dialogInfo.layout(), null);
 
            }
		}
		return view;
	}

	public static ActionInputDialog newInstance(ActionType type) {
		try {
			// The ActionType gives its action class, whose TaskAction annotation names the dialog
			// class, created with its no-argument constructor; any failure, including a
			// NullPointerException from a missing annotation, is rethrown unchecked.
			return (ActionInputDialog) type.getActionClass().getAnnotation(TaskAction.class).dialogClass().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
    public void onAttach(Activity activity) {
        LogUtil.d(TAG, "[onAttach]");
		super.onAttach(activity);

		if (activity instanceof DialogFragmentListener) {
			mListener = (DialogFragmentListener)activity;
		}
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogUtil.d(TAG, "[onCreateDialog]");
		
        String title = this.getTitle();
        // The annotation title wins; getDialogTitle is the fallback and returns null in this base
        // class, which leaves the dialog untitled.
        if (TextUtils.isEmpty(title)) {
        	title = getDialogTitle();
        }
		// This builder registers only the positive button, so the BUTTON_NEGATIVE branch of
		// onClick is reached only through a button added elsewhere.
		return new AlertDialog.Builder(getActivity()).setTitle(title)
				.setView(getBodyView()).setPositiveButton(android.R.string.ok, this).create();
	}

	/**
	 * This function is called at {@link android.app.DialogFragment#onCreateDialog(Bundle)}
	 * to show the input view.
	 * 
	 * <p>If {@link #getLayout()} returns null, a view inflated from
	 * {@link #getLayoutResourceId()} is returned instead.</p>
	 * 
	 * @return View of the dialog body
	 */
	protected View getBodyView() {
        LogUtil.d(TAG, "[getBodyView]");
		
		view = getLayout();

		// The fallback view inflated here is returned but not stored in view, so a subclass that
		// needs it later must keep the returned reference itself.
		if (view == null) {
			return LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null);
		}
		return view;
	}


	public void onClick(DialogInterface dialog, int which) {
        LogUtil.d(TAG, "[onClick] dialog -> " + this.getClass().getName());
        /* クリックされたボタンごとの処理を定義します */
        if (which == DialogInterface.BUTTON_POSITIVE) {
            LogUtil.d(TAG, "[onClick] button -> BUTTON_POSITIVE");
            if (mListener != null) {
            	// called from Activity
            	Bundle inputData = this.getInputData();
            	// A null bundle means the subclass rejected the input, and the listener is then
            	// not called.
            	if (inputData != null) {
					inputData.putInt(ARGS_KEY_ACTION_INDEX, this.getActionIndex());
					mListener.onClickPositiveButton(this, inputData);
				}
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            LogUtil.d(TAG, "[onClick] button -> BUTTON_NEGATIVE");
            if (mListener != null) {
            	// called from Activity
            	mListener.onClickNegativeButton(this, null);
            }
        }
    }
	
	/**
	 * Obtain input data from the dialog.
	 * 
	 * @return Input data from the dialog.
	 */
	protected abstract Bundle getInputData();

	/**
	 * Obtain ActionType from the dialog.
	 * 
	 * @return ActionType of the dialog.
	 */
	public abstract ActionType getActionType();

	private int getActionIndex() {
		int actionIndex = 0;
		Bundle args = this.getArguments();
		if (args != null) {
			actionIndex = args.getInt(ARGS_KEY_ACTION_INDEX);
		}
		return actionIndex;
	}
	
	public void showVariablesPopupMenu(TextView baseView) {
    	// Delegates to whichever of the two host activities shows the dialog; in any other host
    	// the call does nothing.
    	if (this.getActivity() instanceof TaskAddActivity) {
    		((TaskAddActivity)this.getActivity()).showVariablesPopupMenu(baseView);
	    } else if (this.getActivity() instanceof WidgetConfigActivity) { 
	    	((WidgetConfigActivity)this.getActivity()).showVariablesPopupMenu(baseView);
	    }
	}
}
