/*
 * Shows a section heading: inflates the header layout without attaching it to the parent and fills
 * its text with the config's label.
 */
package com.jalriro.page.form.part;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONObject;

public class Header implements FormPart {
    
    private View root;
    
    public Header(FormFragmentInterface fragment, ViewGroup parent, JSONObject config) {
        root = fragment.getActivity().getLayoutInflater()
            .inflate(R.layout.page_form_header, parent, false);
        TextView header = (TextView) root.findViewById(R.id.page_form_header_text);
        // optString yields an empty string when the label key is absent, so the header is blank
        // rather than failing.
        header.setText(config.optString(Field.CONFIG_LABEL));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
