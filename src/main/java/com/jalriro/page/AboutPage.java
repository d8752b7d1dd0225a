/*
 * Builds the settings About screen. AboutPage owns one SettingsAboutPageFragment and links itself
 * as the fragment's parent, so button clicks in the fragment reach the page through ClickTag
 * wrappers. The fragment inflates the layout, shows the installed package version, starts
 * background tasks that measure the cache directory and the free data-partition space, and lets
 * the cache be cleared. Version, user and sync-queue data arrive later through the page's setters,
 * which post their work to EventLoop.runOnUiThread. The fragment keeps the JSON it is given and
 * fills its text views once both the views and the data exist, so the views can be created before
 * or after the data arrives.
 */
package com.jalriro.page;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnTextView;
import com.jalriro.util.FileSize;
import com.jalriro.util.IO;
import com.jalriro.util.viewholder.ViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutPage
    extends BasePage
{
    /**
     * Created once with the page and returned by every getFragment call, so every setter acts on
     * this same fragment instance.
     */
    private final SettingsAboutPageFragment fragment = new SettingsAboutPageFragment();

    public AboutPage()
    {
        super();
        // This must happen before onCreateView, which builds its click wrapper from this parent.
        fragment.setParent(this);
    }

    @Override public BaseFragment getFragment()
    {
        return fragment;
    }

    /**
     * Holds view references and the last JSON received. The view fields stay null until
     * onCreateView runs, and the update methods check for that.
     */
    public static class SettingsAboutPageFragment
        extends BaseFragment
    {
        private TextView package_version_text_view;
        private TextView type_text_view;
        private TextView revision_text_view;
        private TextView build_time_text_view;
        private TextView server_url_text_view;
        private TextView email_text_view;
        private TextView org_text_view;
        /**
         * The last software-version JSON given to setSoftwareVersionInformation, kept so it can be
         * shown once the views exist.
         */
        private JSONObject spec_svi;
        private JSONObject user_info;
        private AboutPage parent = null;

        /**
         * Wrapped in ViewHolder so that setQueueInformation on the page reaches these views
         * through withView instead of through raw fields.
         */
        private ViewHolder<Button>       clear_cache = new ViewHolder<>();
        private ViewHolder<EnTextView> disk_space_sync_queue = new ViewHolder<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            ScrollView scroll_view = (ScrollView) inflater.inflate(R.layout.page_about, container, false);

            // One shared wrapper, built on the parent page, handles all five buttons, and each
            // button's ClickTag names the action it stands for.
            ClickTag.ClickTagWrapper click_wrapper = new ClickTag.ClickTagWrapper(parent);

            Button show_licenses_button = (Button) scroll_view.findViewById(R.id.page_settings_show_licenses_button);

            show_licenses_button.setTag(new ClickTag("settings-show-licenses", null));
            show_licenses_button.setOnClickListener(click_wrapper);

            Button knowledgeBaseButton = (Button) scroll_view.findViewById(R.id.page_settings_knowledge_base_button);
            knowledgeBaseButton.setTag(new ClickTag("settings-knowledge-base", null));
            knowledgeBaseButton.setOnClickListener(click_wrapper);

            Button contactUsButton = (Button) scroll_view.findViewById(R.id.page_settings_contact_us_button);
            contactUsButton.setTag(new ClickTag("settings-contact-us", null));
            contactUsButton.setOnClickListener(click_wrapper);

            Button recovery_mode_button = (Button) scroll_view.findViewById(R.id.page_settings_recovery_mode_button);

            recovery_mode_button.setTag(new ClickTag("settings-recovery-mode", null));
            recovery_mode_button.setOnClickListener(click_wrapper);

            Button check_connection_button = (Button) scroll_view.findViewById(R.id.page_settings_connection_check_button);
            check_connection_button.setTag(new ClickTag("settings-check-connection", null));
            check_connection_button.setOnClickListener(click_wrapper);

            package_version_text_view = (TextView) scroll_view.findViewById(R.id.page_settings_svi_package_version_text);
            type_text_view = (TextView) scroll_view.findViewById(R.id.page_settings_svi_type_text);
            revision_text_view = (TextView) scroll_view.findViewById(R.id.page_settings_svi_revision_text);
            build_time_text_view = (TextView) scroll_view.findViewById(R.id.page_settings_svi_build_time_text);
            server_url_text_view = (TextView) scroll_view.findViewById(R.id.page_settings_svi_server_url_text);

            PackageManager manager = getActivity().getPackageManager();

            try
            {
                // Flag 0 asks for no extra package details, since only versionName and versionCode
                // are used. For example, versionName 2.4.1 with versionCode 57 shows as "2.4.1
                // r57".
                PackageInfo package_info = manager.getPackageInfo(getActivity().getPackageName(), 0);

                package_version_text_view
                    .setText(String.format("%s r%d", package_info.versionName, package_info.versionCode));
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // If the app's own package can't be found, the label shows a fixed fallback and
                // the screen still builds.
                package_version_text_view.setText("unknown");
            }

            final EnTextView disk_space_cache     = (EnTextView) scroll_view.findViewById(R.id.page_settings_disk_space_cache );
            final EnTextView disk_space_available = (EnTextView) scroll_view.findViewById(R.id.page_settings_disk_space_total);
            disk_space_sync_queue.setView         ((EnTextView) scroll_view.findViewById(R.id.page_settings_disk_space_sync));
            clear_cache          .setView         ((EnButton2) scroll_view.findViewById(R.id.page_settings_clear_cache    ));
            // Clearing runs off the UI thread. On success the cache label is reset to a zero size;
            // otherwise the previous figure stays.
            clear_cache.getView().setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        new DeleteCache(disk_space_cache, SettingsAboutPageFragment.this.getContext()).execute();
                    }
                });

            // Both sizes are computed in background tasks and written to their labels when done,
            // so inflation isn't held up by walking the cache tree or querying the file system.
            new GetCacheSize(disk_space_cache, getActivity().getCacheDir().getPath()).execute();
            new GetFreeSpace(disk_space_available).execute();

            // Applies any version JSON that arrived before the views existed. The user-info call
            // below does the same after its own views are found.
            updateSoftwareVersionInformation();

            email_text_view = (TextView) scroll_view.findViewById(R.id.page_settings_svi_email_text);
            org_text_view = (TextView) scroll_view.findViewById(R.id.page_settings_svi_org_text);

            updateUserInformation();

            return scroll_view;
        }

        /**
         * Sums the cache directory recursively in doInBackground, then posts the human-readable
         * total to the label in onPostExecute, which AsyncTask runs on the UI thread.
         */
        static class GetCacheSize
            extends AsyncTask<String, Integer, String>
        {
           EnTextView label;
           String     pathToCacheDir;

           GetCacheSize(@NonNull EnTextView view, String path)
           {
               label = view;
               pathToCacheDir = path;
           }

            @Override
            protected String doInBackground(String... params)
            {
                return FileSize.humanReadableByteCount(IO.getFileSizeRecursively(new File(pathToCacheDir)));
            }

            @Override
            protected void onPostExecute(String result)
            {
                label.setText(result);
            }
        }

        /**
         * Deletes the cache in the background and reports success as a Boolean. The label changes
         * only when deletion returned true.
         */
        static class DeleteCache
            extends AsyncTask<String, Integer, Boolean>
        {
            EnTextView label;
            Context mContext;

            DeleteCache(@NonNull EnTextView view, Context context)
            {
                label    = view;
                mContext = context;
            }

            @Override
            protected Boolean doInBackground(String... params)
            {
                return IO.deleteCache(mContext);
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                if(result)
                    label.setText(FileSize.humanReadableByteCount(0));
            }
        }
        static class GetFreeSpace
            extends AsyncTask<String, Integer, String>
        {
            EnTextView label;

            GetFreeSpace(@NonNull EnTextView view)
            {
                label = view;
            }

            @Override
            protected String doInBackground(String... params)
            {
                final StatFs stats       = new StatFs     (Environment.getDataDirectory().getAbsolutePath());
                // The block size is cast to long before multiplying so the product can't overflow
                // int. For example, 4096-byte blocks times 1,000,000 available blocks gives
                // 4,096,000,000, which is beyond the int maximum. Available blocks count free
                // space, not the size of the partition.
                final long   total_space = (long) stats.getBlockSize() * stats.getAvailableBlocks();

                return FileSize.humanReadableByteCount(total_space);
            }

            @Override
            protected void onPostExecute(String result)
            {
                label.setText(result);
            }
        }

        public void setParent(AboutPage parent)
        {
            this.parent = parent;
        }

        /**
         * Stores the JSON first so that a later onCreateView can still show it, then refreshes
         * right away if the views already exist.
         */
        public void setUserInformation(JSONObject info)
        {
            user_info = info;

            updateUserInformation();
        }

        public void updateUserInformation ()
        {
            // Does nothing until both the view and the data are present, so whichever of
            // onCreateView or setUserInformation comes second fills in the text.
            if(email_text_view != null && user_info != null)
            {
                // optString gives an empty string for an absent key, so a missing field shows as
                // blank.
                email_text_view.setText(user_info.optString("email"));
                org_text_view.setText(user_info.optString("organization"));
            }
        }

        public void setSoftwareVersionInformation(JSONObject info)
        {
            spec_svi = info;

            updateSoftwareVersionInformation();
        }

        private void updateSoftwareVersionInformation()
        {
            // All four views and the JSON must exist. Before onCreateView the views are null, and
            // the values wait in spec_svi.
            if(type_text_view != null && revision_text_view != null && build_time_text_view != null && server_url_text_view != null && spec_svi != null)
            {
                final String jalriro_build = spec_svi.optString("JALRIRO_BUILD");
                final String jalriro_revision = spec_svi.optString("JALRIRO_GIT_DESCRIBE");
                final String jalriro_timestamp = spec_svi.optString("JALRIRO_TIMESTAMP");
                final String jalriro_server = spec_svi.optString("JALRIRO_SERVER");

                if(jalriro_build != null && jalriro_revision != null && jalriro_timestamp != null && jalriro_server != null)
                {
                    type_text_view.setText(jalriro_build);
                    revision_text_view.setText(jalriro_revision);
                    build_time_text_view.setText(jalriro_timestamp);
                    server_url_text_view.setText(jalriro_server);
                }
            }
        }
    }

    /**
     * The fragment update touches views, so it is handed to EventLoop.runOnUiThread instead of
     * running on the calling thread.
     */
    public void setSoftwareVersionInformation(final JSONObject info)
    {
        EventLoop.runOnUiThread (new Runnable()
        {
            public void run()
            {
                fragment.setSoftwareVersionInformation(info);
            }
        });
    }

    /**
     * Posted the same way as the version setter, for the email and organization fields.
     */
    public void setUserInformation(final JSONObject info)
    {
        EventLoop.runOnUiThread (new Runnable()
        {
            public void run()
            {
                fragment.setUserInformation(info);
            }
        });
    }

    /**
     * disk_info is a JSON array of URI strings. Only entries with the file scheme are measured, by
     * reading each file's length on the device.
     */
    public void setQueueInformation(final JSONArray disk_info)
    {
        EventLoop.runOnUiThread (new Runnable()
        {
            public void run()
            {
                fragment.disk_space_sync_queue.withView(new ViewHolder.OnViewSet<EnTextView>() {
                    @Override
                    public void onViewSet(EnTextView view) {
                        // Example: file URIs for files of 1000 and 500 bytes, plus one entry with
                        // another scheme, give 1500, and the clear button is disabled. An empty
                        // array gives 0, which enables the button.
                        long totalSize = 0;
                        for (int i = 0; i < disk_info.length(); i++) {
                            URI file_uri = URI.create(disk_info.optString(i));

                            if (file_uri.getScheme().equals("file")) {
                                totalSize += new File(file_uri.getPath()).length();
                            }
                        }
                        view.setText(FileSize.humanReadableByteCount(totalSize));

                        /*
                         * The clear button is only enabled while no files are waiting in the sync queue.
                         */

                        final long tempTotalSize = totalSize;

                        // tempTotalSize is a final copy of totalSize. The loop reassigns
                        // totalSize, so this anonymous class can't capture it directly.
                        fragment.clear_cache.withView(new ViewHolder.OnViewSet<Button>() {
                            @Override
                            public void onViewSet(Button view) {
                                view.setEnabled(tempTotalSize == 0);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Writes 1280 chunks of 8 KiB random bytes to a new temp file, which is 1280 × 8192 =
     * 10,485,760 bytes. It returns the file's URI string, and either IOException path logs the
     * error and returns null.
     */
    public static String createFile()
    {
        final  String s = null;
        File out = null;
        try
        {
            out = File.createTempFile("temp-",".txt");
        }
        catch(IOException e)
        {
            Log.e("AboutPage", "could not create temp file", e);
            return s;
        }

        try
        {
            FileOutputStream oFile = new FileOutputStream(out);
            for(int i = 0;  i < 1280 /* file to be 10mb*/ ;i++)
            {
                byte[] nbyte = new byte[8*1024];
                Random rand = new Random();
                rand.nextBytes(nbyte);
                oFile.write(nbyte);
            }

            oFile.close();
            // Converting through android.net.Uri makes the returned string carry the file scheme.
            Uri uri = Uri.fromFile(out);
            return uri.toString();

        }
        catch(java.io.IOException e2)
        {
            Log.e("AboutPage", "Couldn't open FOS");
            return s;
        }
    }
}
