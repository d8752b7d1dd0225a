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
 * Represents a phone number input. If externalIntent is configured, a button
 * beside it opens the dialer on the typed number.
 */
public class PhoneNumberField extends TextField {

    public PhoneNumberField(FormFragmentInterface fm, ViewGroup parent, JSONObject config) {
        super(fm, parent, config);

        // The layout from getLayout must contain page_form_phone_button, which is looked up once
        // here.
        EnImageButton2 phoneButton = (EnImageButton2) getRoot().findViewById(R.id.page_form_phone_button);
        // As in EmailField: the button is shown and wired only when "externalIntent" is true.
        if (config.optBoolean("externalIntent", false)) {
            phoneButton.setVisibility(View.VISIBLE);
            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read at tap time, so the dialer gets the text as it stands
                    // then.
                    String number = getInput().getText().toString();
                    IntentLauncher.launchPhone(getFormPageFragment().getActivity(), number);
                }
            });
        } else {
            // GONE rather than hidden, so the button takes no space.
            phoneButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void configureInputType(JSONObject config) {
        // The phone keyboard is used whatever the config says.
        getInput().setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected int getLayout() {
        return R.layout.page_form_phone_number_field;
    }
}
