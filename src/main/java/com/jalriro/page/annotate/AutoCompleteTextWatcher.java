package com.jalriro.page.annotate;

import android.text.Editable;
import android.text.TextWatcher;

import com.jalriro.R;
import com.jalriro.ui.EnAutoCompleteTextView;

/**
 * AutoCompleteTextWatcher
 */
class AutoCompleteTextWatcher implements TextWatcher {

    // Objects
    AnnotatePageFragment fragment;
    EnAutoCompleteTextView textview;

    public AutoCompleteTextWatcher(AnnotatePageFragment fragment, EnAutoCompleteTextView textview) {
        this.fragment = fragment;
        this.textview = textview;
    }

    /**
     * Nothing is done before or during a change. The tag is cleared once the text has settled, in
     * afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing drops the completion picked before; picking an item replaces the text first and
        // then AutoCompleteItemClickListener tags the new completion.
        textview.setTag(R.id.page_annotate_input_completion, null);
    }

}
