/*
 * Shows a Google +1 button inside a settings preference row. Every constructor sets the row's
 * widget layout. Each time the row's view is bound, the button is looked up in that view and
 * initialized with the Play Store URL string resource and a fixed request code. If the layout has
 * no such button, it stays uninitialized.
 */
package com.calvetia.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.calvetia.R;
import com.google.android.gms.plus.PlusOneButton;

public class PlusOnePreference extends Preference {
    public static final String TAG = PlusOneButton.class.getSimpleName();
    /**
     * Request code handed to the button together with the URL in initialize.
     */
    private static final int PLUS_ONE_REQUEST_CODE = 9999;
    private PlusOneButton mPlusOneButton;
    private String mUrl;

    public PlusOnePreference(Context context) {
        super(context);
        init(context, null);
    }

    public PlusOnePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PlusOnePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mPlusOneButton = (PlusOneButton)view.findViewById(R.id.plus_one_button);
        mUrl = getContext().getString(R.string.play_store_url);
        initPlusOneButton();
    }
    
    /**
     * Public so it can be called again after binding to re-initialize the button. Before the first
     * bind the button field is still null, so the call only logs.
     */
    public void initPlusOneButton() {
        Log.d(TAG, "[initPlusOneButton]");
        if (mPlusOneButton != null) {
            Log.d(TAG, "[initPlusOneButton] url=" + mUrl);
            mPlusOneButton.initialize(mUrl, PLUS_ONE_REQUEST_CODE);
        }
    }

    private void init(Context context, AttributeSet attrs) {
    	setWidgetLayoutResource(R.layout.plus_one_preference);
    }
}
