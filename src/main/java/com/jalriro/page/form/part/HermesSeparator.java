package com.jalriro.page.form.part;

import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONObject;

/**
 * A line between the sections of a Hermes form. It shows nothing from the config.
 */
public class HermesSeparator implements FormPart {

    private View root;

    public HermesSeparator(FormFragmentInterface fragment, ViewGroup parent, JSONObject config) {
        // attachToRoot is false, so parent only supplies layout params. The config is not read.
        root = fragment.getActivity().getLayoutInflater()
                .inflate(R.layout.page_form_hermes_separator, parent, false);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
