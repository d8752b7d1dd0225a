/*
 * Builds the sign-up form with email, password, their confirmations and a marketing opt-in box,
 * and turns user input into page events. The page links itself to its fragment in the constructor,
 * and the fragment sends "signup" when the button is pressed or Done is hit on the last password
 * field. A legal sentence below the form is built from string resources with three clickable
 * names, each emitting its own "show-..." event. On resume the email field takes focus and the
 * soft keyboard is shown.
 */
package com.jalriro.page;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.build.JalriroPlatform;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnCheckBox;
import com.jalriro.ui.EnClickableSpan;

public class SignupPage extends BasePage{
    /**
     * One fragment per page; setParent in the constructor gives it the page to trigger events on.
     */
    private SignupPageFragment fragment=new SignupPageFragment();

    @Override
    public BaseFragment getFragment(){
        return fragment;
    }

    public SignupPage(){
        this.fragment.setParent(this);
    }

    public static class SignupPageFragment extends BaseFragment{
        private EditText email=null,
                email_confirm=null;

        private Button signup=null;
        private SignupPage parent=null;

        private EditText password=null,
                password_confirm=null;

        private EnCheckBox marketing_opt_in_cb;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            View root=inflater.inflate(R.layout.page_signup,container,false);

            email=(EditText)root.findViewById(R.id.page_signup_email);
            email_confirm=(EditText)root.findViewById(R.id.page_signup_email_confirm);
            password=(EditText)root.findViewById(R.id.page_signup_password);
            password_confirm=(EditText)root.findViewById(R.id.page_signup_password_confirm);
            signup=(Button)root.findViewById(R.id.page_signup_button_signup);
            marketing_opt_in_cb = (EnCheckBox)root.findViewById(R.id.marketing_opt_in_checkbox);
            signup.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    triggerSignup();
                }
            });

            password_confirm.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                    // Done on the password confirmation submits like the button; returning true
                    // consumes the action, and other actions fall through to default handling.
                    if(JalriroPlatform.matchEditorAction(event,actionId,EditorInfo.IME_ACTION_DONE)){
                        triggerSignup();
                        return true;
                    }

                    return false;
                }
            });

            // create the service terms strings
            createLegalese(root);

            return root;
        }

        /**
         * Formats the legal sentence from resources and marks the first occurrence of each policy
         * name as a link. Each name must appear in the formatted text, because indexOf returns its
         * first position and the span runs for the name's length; for example, a 14-character name
         * found at index 30 is spanned from 30 to 44.
         */
        public void createLegalese(View root){
            Resources res=root.getContext().getResources();

            String acceptable_use_policy=res.getString(R.string.page_signup_aup);
            String terms_of_service=res.getString(R.string.page_signup_tos);
            String privacy_policy=res.getString(R.string.page_signup_privacy);
            String legalese_format=res.getString(R.string.page_signup_legalese);
            // The names are passed as format arguments in the order acceptable use policy, terms
            // of service, privacy policy; the indexes below are looked up in the result, so the
            // format may place them anywhere.
            String legalese=String.format(legalese_format,acceptable_use_policy,terms_of_service,privacy_policy);

            final int acceptable_use_policy_index=legalese.indexOf(acceptable_use_policy);
            final int terms_of_service_index=legalese.indexOf(terms_of_service);
            final int privacy_policy_index=legalese.indexOf(privacy_policy);

            // Each span gets the activity's assets, so this needs the fragment to be attached to
            // an activity.
            AssetManager mgr=getActivity().getAssets();
            ClickableSpan acceptable_use_policy_clickable_span=new EnClickableSpan(mgr){
                @Override
                public void onClick(View widget){
                    parent.trigger("show-aup");
                }
            };

            ClickableSpan terms_of_service_clickable_span=new EnClickableSpan(mgr){
                @Override
                public void onClick(View widget){
                    parent.trigger("show-tos");
                }
            };

            ClickableSpan privacy_policy_clickable_span=new EnClickableSpan(mgr){
                @Override
                public void onClick(View widget){
                    parent.trigger("show-privacy");
                }
            };

            SpannableStringBuilder builder=new SpannableStringBuilder(legalese);
            builder.setSpan(acceptable_use_policy_clickable_span,acceptable_use_policy_index,acceptable_use_policy_index+acceptable_use_policy.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(terms_of_service_clickable_span,terms_of_service_index,terms_of_service_index+terms_of_service.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(privacy_policy_clickable_span,privacy_policy_index,privacy_policy_index+privacy_policy.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            TextView legalese_view=(TextView)root.findViewById(R.id.page_signup_legalese);
            legalese_view.setText(builder);
            // Without LinkMovementMethod the text view would not deliver taps to the clickable
            // spans.
            legalese_view.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public void onDestroyView(){
            super.onDestroyView();
            // Clearing the fields makes triggerSignup do nothing until onCreateView binds a new
            // view.
            email=null;
            password=null;
            password_confirm=null;
            signup=null;
        }

        @Override
        public void onAppear(Jalriro activity){

        }

        @Override
        public void onResume(){
            super.onResume();
            // Runs after every resume, so the email field regains focus and the keyboard is forced
            // open each time the page comes back.
            email.requestFocus();

            InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(email,InputMethodManager.SHOW_FORCED);
        }

        public void setParent(SignupPage parent){
            this.parent=parent;
        }

        public void triggerSignup(){
            // Sends only once every input is bound; the event carries both emails, both passwords
            // and the opt-in flag in that order, with no check here that the pairs match.
            if(email!=null&&email_confirm!=null&&password!=null&&password_confirm!=null&&marketing_opt_in_cb!=null){
                parent.trigger("signup",
                        email.getText().toString(),
                        email_confirm.getText().toString(),
                        password.getText().toString(),
                        password_confirm.getText().toString(),
                        marketing_opt_in_cb.isChecked());
            }
        }
    }
}
