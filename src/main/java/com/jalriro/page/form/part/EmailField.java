/*
 * Email text input whose layout also holds a button that, when the config's externalIntent flag is
 * true, hands the typed address to IntentLauncher.launchEmail; otherwise the button is hidden.
 */
package com.jalriro.page.form.part;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.page.form.FormFragmentInterface;
import com.jalriro.ui.EnImageButton2;
import com.jalriro.util.IntentLauncher;

import org.json.JSONObject;

/**
 * Represents an email input. If externalIntent is configured, it will 
 * attempt to open an external intent to send the email address.
 * 
 */
public class EmailField extends TextField {

    public EmailField(FormFragmentInterface fm, ViewGroup parent, JSONObject config) {
        super(fm, parent, config);

        // The button can be looked up here because the base constructor has already inflated this
        // class's layout.
        EnImageButton2 emailButton = (EnImageButton2) getRoot().findViewById(R.id.page_form_email_button);
        if(config.optBoolean("externalIntent", false)) { // configured to show Intent Button
            emailButton.setVisibility(View.VISIBLE);
            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the text at click time, so the address sent is whatever is typed now,
                    // possibly empty.
                    String address = getInput().getText().toString();
                    IntentLauncher.launchEmail(getFormPageFragment().getActivity(), address);
                }
            });
        } else {
            emailButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void configureInputType(JSONObject config) {
        // Combines the text class with the email variation so the keyboard suits addresses.
        getInput().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
                              InputType.TYPE_CLASS_TEXT);
    }
    
    @Override
    protected int getLayout() {
        return R.layout.page_form_email_field;
    }
}
