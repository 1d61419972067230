/*
 * Stand-in for android.support.v7.widget.Toolbar (appcompat-v7, not served): the framework
 * android.widget.Toolbar under the support name the layouts use.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    /**
     * Inflation constructor only, unlike the support Toolbar.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
