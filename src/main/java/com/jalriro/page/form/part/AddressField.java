/*
 * Adds a map button to the autocomplete text field. Tapping the button passes the current activity
 * and the field's typed text to IntentLauncher.launchMap.
 */
package com.jalriro.page.form.part;

import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.page.form.FormFragmentInterface;
import com.jalriro.ui.EnImageButton2;
import com.jalriro.util.IntentLauncher;

import org.json.JSONObject;

public class AddressField extends AutocompleteField {

  public AddressField(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
    super(fragment, parent, spec);

    EnImageButton2 mapButton = (EnImageButton2) getRoot().findViewById(R.id.page_form_address_map);
    mapButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The text is read when the button is tapped, so the map gets whatever is in the input at
        // that moment, whether typed or picked.
        IntentLauncher.launchMap(getFormPageFragment().getActivity(), getInput().getText().toString());
      }
    });
  }

  @Override
  protected int getLayout() {
    return R.layout.page_form_address_field;
  }

}
