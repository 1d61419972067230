/*
 * Stand-in for android.support.v7.app.AlertDialog (appcompat-v7, not served): the framework
 * android.app.AlertDialog and its Builder.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
