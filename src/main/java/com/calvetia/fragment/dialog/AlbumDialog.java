/*
 * Dialog fragment whose layout, dialog_album, is bound by the AndroidAnnotations @EFragment
 * annotation, with the album art image injected through @ViewById; onCreateDialog keeps
 * DialogFragment's default dialog.
 */
package com.calvetia.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.calvetia.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_album)
public class AlbumDialog extends DialogFragment {

    @ViewById(R.id.dialog_album_art)
    ImageView mAlbumArt;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
