package com.jalriro.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.build.JalriroPlatform;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;

/**
 * The login form; like the signup page it only reports what the user typed, as events.
 */
public class LoginPage extends BasePage {

    LoginFragment fragment = new LoginFragment();

    public LoginPage() {
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    public static class LoginFragment extends BaseFragment {

        LoginPage page;
        /**
         * Looked up in each onCreateView and only read when an event is fired.
         */
        private EditText email, password;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

            View root = inflater.inflate(R.layout.page_login, parent, false);

            email = (EditText) root.findViewById(R.id.page_login_email);
            password = (EditText) root.findViewById(R.id.page_login_password);
            root.findViewById(R.id.page_login_button_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    triggerLogin();
                }
            });
            // Done on the keyboard in the password field logs in, the same as the button.
            password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Any other editor action returns false, leaving it to the default handling.
                    if (JalriroPlatform.matchEditorAction(event, actionId, EditorInfo.IME_ACTION_DONE)) {
                        triggerLogin();
                        return true;
                    }
                    return false;
                }
            });
            root.findViewById(R.id.page_login_forgot_password).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the email typed so far, which may be empty; the password is not sent.
                    page.trigger("forgot-password", email.getText().toString());
                }
            });

            return root;
        }

        void triggerLogin() {
            // Both texts go as typed, with no trimming or checks; the button and Done on the
            // keyboard both end here.
            page.trigger("login", email.getText().toString(), password.getText().toString());
        }
    }
}
