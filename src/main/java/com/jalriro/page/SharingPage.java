/*
 * Sharing screen with a list of current shares, an email field with autocomplete, a submit button
 * and a contact picker. Page setters may run off the UI thread, so each posts to
 * EventLoop.runOnUiThread, stores its value on the fragment and calls an update method that
 * applies it only when the views exist. onCreateView calls the same update methods, so values set
 * before the view is built are shown once it is. Typed text, the Done action and a picked contact
 * all end in the page's 'button' event with a string.
 */
package com.jalriro.page;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.adapter.AutoCompleteAdapter;
import com.jalriro.adapter.JSONArrayAdapter;
import com.jalriro.adapter.SharingAdapter;
import com.jalriro.build.JalriroPlatform;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnAutoCompleteTextView;

import org.json.JSONArray;

import java.util.List;

public class SharingPage extends BasePage {

    /**
     * Created with the page and linked back in the constructor.
     */
    protected SharingPageFragment fragment = new SharingPageFragment();

    public SharingPage() {
        fragment.page = this;
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * Does nothing when the view is not built, since input is null then.
     */
    public void clearInput() {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                if (fragment.input != null) {
                    fragment.input.setText(null);
                }
            }
        });
    }


    public void selectInput() {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                if (fragment.input != null) {
                    fragment.input.selectAll();
                }
            }
        });
    }

    /**
     * A null array makes updateList show the loading indicator instead of the list.
     */
    public void setShares(final JSONArray data) {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                fragment.data = data;
                fragment.updateList();
            }
        });
    }

    public void setPlaceholder(final String placeholder) {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                fragment.spec_placeholder = placeholder;
                fragment.updatePlaceholder();
            }
        });
    }

    public void setEmailList(final JSONArray emailList) {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                fragment.emailList = emailList;
                fragment.updateEmailList();
            }
        });
    }


    public static class SharingPageFragment extends BaseFragment {
        private static final String TAG = "SharingPage";
        private static final String JSON_EMAIL_KEY = "email";
        /**
         * Passed to startActivityForResult when launching the contact picker.
         */
        static final int PICK_CONTACT_REQUEST = 1;  // The request code

        private SharingPage page;
        private ListView list = null;
        /**
         * First visible row and its pixel offset, saved in onDestroyView and restored when the
         * view is rebuilt; both stay null until the first teardown.
         */
        private Integer list_index = null;
        private Integer list_top = null;
        private View loading = null;
        /**
         * Latest shares array; it survives view rebuilds so the new adapter can be refilled.
         */
        private JSONArray data = null;
        @SuppressWarnings("deprecation")
        protected SharingAdapter adapter = null;
        private EnAutoCompleteTextView input = null;
        private String spec_placeholder = null;
        private JSONArray emailList = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            final View root = inflater.inflate(R.layout.page_sharing, parent, false);

            loading = root.findViewById(R.id.page_sharing_loading);

            // Create the listview empty
            adapter = new SharingAdapter(page);
            list = (ListView)root.findViewById(R.id.page_sharing_list);
            list.setAdapter(adapter);
            // Restores the saved scroll position; for example, row 5 with its top 30 px above the
            // list edge becomes setSelectionFromTop(5, -30).
            if ((list_index != null) && (list_top != null)) {
                list.setSelectionFromTop(list_index, list_top);
            }

            // Fill the listview with data if it is available
            updateList();

            final Button button = (Button)root.findViewById(R.id.page_sharing_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButton();
                }
            });

            final View pickContactButton = root.findViewById(R.id.page_sharing_contact_picker);

            pickContactButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);

                    // Check for a contact picker app
                    PackageManager packageManager = getActivity().getPackageManager();
                    // Checks first that some app can handle the pick intent; if none can, the tap
                    // does nothing instead of startActivityForResult failing.
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                            0);
                    if (activities.size() > 0)
                        startActivityForResult(intent, PICK_CONTACT_REQUEST);

                }

            });

            input = (EnAutoCompleteTextView)root.findViewById(R.id.page_sharing_input);
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean res = false;
                    // Only an action that matchEditorAction accepts as Done submits and returns
                    // true to consume it; other actions fall through to default handling.
                    if (JalriroPlatform.matchEditorAction(event, actionId, EditorInfo.IME_ACTION_DONE)) {
                        onButton();
                        res = true;
                    }
                    return res;
                }
            });
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Non-empty text shows the action_add label and empty text the action_save
                    // label. onButton sends the text either way, so the save case sends an empty
                    // string.
                    button.setText((s.length() > 0)
                            ? R.string.action_add
                            : R.string.action_save);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
            // The adapter is built with the 'email' key, and setThreshold(1) starts suggestions
            // after one typed character.
            input.setAdapter(new AutoCompleteAdapter<JSONArrayAdapter>(new JSONArrayAdapter(JSON_EMAIL_KEY)));
            input.setThreshold(1);

            // Reapplies a placeholder and an email list that were set before the view existed.
            updatePlaceholder();
            updateEmailList();

            return root;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, final Intent data) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                final ContentResolver resolver = getActivity().getContentResolver();
                AsyncTask<Void, Void, String> worker = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... dummy) {
                        String email = null;
                        try {
                            Uri contactUri = data.getData();
                            String[] projection = {ContactsContract.CommonDataKinds.Email.DATA};

                            Cursor cursor = resolver.query(contactUri, projection,
                                    null, null, null);

                            if (cursor != null) {
                                // Reads the Email.DATA column of the first row; any
                                // RuntimeException during the lookup is logged and yields null.
                                cursor.moveToFirst();

                                int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                                email = cursor.getString(column);
                                cursor.close();
                            }
                        }
                        catch (RuntimeException rex) {
                            Log.e(TAG, "error retrieving email address", rex);
                        }
                        return email;
                    }
                    @Override
                    protected void onPostExecute(String email) {
                        // onPostExecute runs on the UI thread. A picked address is sent as the
                        // same 'button' event as typed text, and nothing is sent if the lookup
                        // gave null.
                        if (email != null && page != null) {
                            page.trigger("button", email);
                        }
                    }
                };
                worker.execute();
            }
        }


        @Override
        public void onDestroyView() {
            super.onDestroyView();

            // Saves the scroll position before the view references are dropped; with no visible
            // children the offset is 0.
            list_index = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            list_top = (v == null) ? 0 : v.getTop();

            // After this, setters only store their values, and the update methods skip the views
            // until onCreateView runs again.
            loading = null;
            list = null;
            adapter = null;
            input = null;
        }

        @Override
        public void onAppear(Jalriro activity) {
        }

        @Override
        public void onResume() {
            super.onResume();

            // Focuses the field and forces the soft keyboard so the user can type an address at
            // once.
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
        }

        private void updateList() {
            // With data and an adapter, the list is filled. Only when the list was hidden, which
            // is the loading state, is the spinner swapped for the list with a fade-in, so later
            // refreshes don't re-animate. Without data, the spinner shows and the list is hidden.
            if ((data != null) && (adapter != null)) {
                adapter.setData(data);
                if ((loading != null) && (list != null) && (list.getVisibility() == View.GONE)) {
                    loading.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                    list.setAnimation(Jalriro.fadeInAnimation());
                }
            }
            else if ((loading != null) && (list != null)) {
                loading.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }

        private void updatePlaceholder() {
            if (input != null) {
                input.setHint(spec_placeholder);
            }
        }

        private void updateEmailList() {
            if (input != null && emailList != null) {
                @SuppressWarnings("deprecation")
                final AutoCompleteAdapter<?> adapter = ((AutoCompleteAdapter<?>)input.getAdapter());
                adapter.setData(emailList);
            }
        }

        private void onButton() {
            // Sends the raw field text, possibly empty; nothing is sent while the view or the page
            // link is missing.
            if ((page != null) && (input != null)) {
                page.trigger("button", input.getText().toString());
            }
        }

    }
}
