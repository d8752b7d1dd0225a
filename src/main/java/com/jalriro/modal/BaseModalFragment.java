package com.jalriro.modal;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.lang.reflect.Field;

public class BaseModalFragment extends DialogFragment {

    // used to access reflected field for child fragment manager
    private static final Field child_fragment_manager_field;
    static {
        Field field = null;
        try {
            // Reflects on a private support-library field; if it is missing the field stays null
            // and onDetach logs the resulting failure.
            field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
        } catch (NoSuchFieldException err) {
            Log.e("BaseModalFragment", "error getting child fragment manager field", err);
        }
        child_fragment_manager_field = field;
    }

    @Override public void onDetach() {
        super.onDetach();

        // drop the child fragment manager so a detached one is not reused
        try {
            // Clearing the field forces a fresh child fragment manager if this fragment is
            // attached again.
            child_fragment_manager_field.set(this, null);
        } catch (Exception e) {
            Log.e("BaseModalFragment", "could not set child fragment manager to null", e);
        }
    }
}
