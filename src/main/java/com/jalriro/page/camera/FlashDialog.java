/*
 * Shows a list dialog of flash modes and reports the chosen one to the camera page fragment.
 * setOptions must run before the dialog is created, because both the labels and click handling
 * read the options array it stores.
 */
package com.jalriro.page.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalriro.R;
import com.jalriro.page.CameraPage;

public class FlashDialog extends DialogFragment implements DialogInterface.OnClickListener {
	
	private CameraPage.CameraPageFragment parent;
	private FlashMode[] options;
	
	public FlashDialog() {
		
	}
	
	/**
	 * which is the tapped row index, and rows were built in the same order as options, so it
	 * indexes that array directly.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.changeFlash(options[which]);
	}
		
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] str_options = new String[options.length];
		for (int i = 0; i < options.length; i++) {
			str_options[i] = options[i].toString(getResources());
		}
        return new AlertDialog.Builder(getActivity())
              .setTitle(R.string.page_camera_flash_title)
              .setItems(str_options, this)
              .create();
	}

	public void setOptions(CameraPage.CameraPageFragment parent, FlashMode[] options) {
		this.parent = parent;
		this.options = options;
	}

	
}
