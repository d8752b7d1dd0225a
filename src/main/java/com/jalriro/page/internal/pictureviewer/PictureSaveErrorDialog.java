package com.jalriro.page.internal.pictureviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalriro.R;

/**
 * A dialog to show when we failed to compress a picture to disk
 */
public class PictureSaveErrorDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The neutral button has no listener, so pressing it just closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_picture_save_title)
                .setMessage(R.string.error_picture_save_message)
                .setNeutralButton(R.string.dismiss, null)
                .create();
    }
}
