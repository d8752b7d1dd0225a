package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalriro.R;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;

/**
 * The last step of a first notice of loss: the user sets a password for the account and submits.
 * Like the signup page it only reports what was typed; the script checks it.
 */
public class FnolSubmitPage extends BasePage {

    FnolSubmitFragment fragment = new FnolSubmitFragment();

    public FnolSubmitPage() {
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    public static class FnolSubmitFragment extends BaseFragment {

        FnolSubmitPage page;
        /**
         * Looked up again in each onCreateView, so they always belong to the current view.
         */
        private EditText password, password_confirm;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

            View root = inflater.inflate(R.layout.page_fnol_submit, parent, false);

            password = (EditText) root.findViewById(R.id.page_fnol_submit_password);
            password_confirm = (EditText) root.findViewById(R.id.page_fnol_submit_password_confirm);
            root.findViewById(R.id.page_fnol_submit_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both texts go as typed; whether they match, and any rule on the password, is
                    // left to the script.
                    page.trigger("submit", password.getText().toString(), password_confirm.getText().toString());
                }
            });

            return root;
        }
    }
}
