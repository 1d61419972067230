/*
 * Stands in for Google Play services' com.google.android.gms.plus.PlusOneButton (Google+, shut
 * down in 2019): an empty view in the layout; initialize() has no service to bind the URL to.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String url, int activityRequestCode) {
    }
}
