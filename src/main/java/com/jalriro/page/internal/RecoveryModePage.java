package com.jalriro.page.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalriro.Jalriro;
import com.jalriro.R;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RecoveryModePage extends FragmentActivity
{
  private static final String TAG = "RecoveryModePage";

  Uploader uploader;

  @Override
  public void onCreate(Bundle saved_instance_state)
  {
    super.onCreate(saved_instance_state);

    setContentView(R.layout.page_recovery);

    Ui ui = new Ui(this);
    State state = new State(ui);

    String token = null; {
      Intent intent = getIntent();
      if (intent != null) {
        Uri uri = intent.getData();
        if (uri != null)
          token = uri.getQueryParameter("token");
      }
    }

    if (token != null)
    {
      String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
      String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis());

      uploader = new Uploader(this, token, state, device_id+"-"+timestamp);
      uploader.execute();
    }
    else
    {
      state.messages.addFirst("ERROR: Missing token");
    }

    state.render();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (uploader != null)
    {
      uploader.cancel(true);
      uploader = null;
    }
  }

  /******************************************************************************
   * UI
   */
  public static class DoneDialog extends DialogFragment
  {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
      final Activity activity = getActivity();
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(R.string.page_recovery_title).setMessage(R.string.page_recovery_finished).setPositiveButton(R.string.action_okay, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          Intent intent = new Intent(activity.getApplicationContext(), Jalriro.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          activity.startActivity(intent);
          activity.finish();
        }
      });

      return builder.create();
    }
  }

  static class State
  {
    String current_file = null;
    int uploaded_size = 0;
    int total_size = 0;
    int remaining = 0;
    int failed = 0;
    int succeeded = 0;

    static class StringList extends LinkedList<String>
    {
      String cache = "";

      @Override
      public void addFirst(String object)
      {
        if (size() >= 20)
          removeLast();
        super.addFirst(object);

        StringBuilder sb = new StringBuilder();
        for (String s : this)
          sb.append(s).append('\n');
        cache = sb.toString();
      }
    }
    StringList messages = new StringList();

    final Ui ui;
    State(Ui ui)
    {
      this.ui = ui;
    }

    void render() { ui.render(this); }
  }

  static class Ui
  {
    final Context context;
    Ui(Activity activity)
    {
      context = activity;
      progress = (ProgressBar) activity.findViewById(R.id.page_recovery_progress);
      current_file = (TextView) activity.findViewById(R.id.page_recovery_current_file);
      remaining = (TextView) activity.findViewById(R.id.page_recovery_remaining);
      failed = (TextView) activity.findViewById(R.id.page_recovery_failed);
      success = (TextView) activity.findViewById(R.id.page_recovery_successes);
      messages = (TextView) activity.findViewById(R.id.page_recovery_messages);
    }

    final ProgressBar progress;
    final TextView current_file;
    final TextView remaining;
    final TextView failed;
    final TextView success;
    final TextView messages;

    void render(State state)
    {
      current_file.setText(state.current_file);
      progress.setMax(state.total_size);
      progress.setProgress(state.uploaded_size);
      remaining.setText(context.getString(R.string.page_recovery_remaining, state.remaining));
      failed.setText(context.getString(R.string.page_recovery_failed, state.failed));
      success.setText(context.getString(R.string.page_recovery_successes, state.succeeded));
      messages.setText(state.messages.cache);
    }
  }

  static class FileList extends LinkedList<File>
  {
    final static int KB = 1024;
    final static int MB = 1024*KB;
    int total_file_size = 0;

    @Override
    public boolean add(File object)
    {
      total_file_size += object.length();
      return super.add(object);
    }

    public String humanizeFileSize()
    {
      return total_file_size > MB ? (total_file_size / MB) + "MB" : (total_file_size / KB) + "KB";
    }
  }

  static class Uploader extends AsyncTask<Void, Uploader.Progress,Void>
  {
    final OkHttpClient client = new OkHttpClient();
    final FragmentActivity activity;
    final String token;
    final State state;
    final String recovery_id;

    Uploader(FragmentActivity activity, String token, State state, String recovery_id)
    {
      this.activity = activity;
      this.token = token;
      this.state = state;
      this.recovery_id = recovery_id;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
      publishProgress(new MessageProgress(activity.getString(R.string.page_recovery_message_scanning)));

      FileList files = new FileList();
      walk(files, activity.getDatabasePath("localstorage").getParentFile());
      walk(files, activity.getFilesDir());

      publishProgress(new MessageProgress(activity.getString(R.string.page_recovery_message_files_found,
                                                             files.size(),
                                                             files.humanizeFileSize())));

      int uploaded_size = 0;
      int success = 0;
      int fail = 0;
      int total_files = files.size();
      while (files.size() > 0 && !isCancelled())
      {
        Iterator<File> iter = files.iterator();
        while(iter.hasNext() && !isCancelled())
        {
          File f = iter.next();
          publishProgress(new FileProgress(f),
                          new UploadProgress(uploaded_size, files.total_file_size));
          if (uploadFile(f, success, total_files))
          {
            iter.remove();
            uploaded_size += f.length();
            ++success;
          }
          else
          {
            ++fail;
          }
          publishProgress(new UploadProgress(uploaded_size, files.total_file_size),
                          new RetryProgress(success, fail, total_files - success));
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
      DialogFragment dialog = new DoneDialog();
      activity.getSupportFragmentManager().beginTransaction().add(dialog, "DoneDialog").commitAllowingStateLoss();
    }

    void walk(FileList files, File dir)
    {
      if (dir != null)
      {
        File[] children = dir.listFiles();
        if (children == null)
          return;
        for (File f : children)
        {
          if (f.isFile())
            files.add(f);
          else
            walk(files, f);
        }
      }
    }

    void publishError(String error, Exception e)
    {
      publishProgress(new MessageProgress(error));
      Log.e(TAG, error, e);
    }

    static interface Progress { void updateState(State state); }

    @Override
    protected void onProgressUpdate(Progress... values)
    {
      for (Progress val : values)
        val.updateState(state);
      state.render();
    }

    boolean uploadFile(File file, int success, int total)
    {
      try
      {
        Request.Builder builder = new Request.Builder();
        builder.url(System.getProperty("jalriro.recovery_server", "https://recovery.example")+"/api/v6/recovery/"+recovery_id+file.getAbsolutePath());
        builder.header("User-Agent", System.getProperty("http.agent"));
        builder.header("Authorization", "Token token=\"" +token +"\", coverage=\"none\"");
        builder.header("X-Jalriro-Recovery-Success", Integer.toString(success));
        builder.header("X-Jalriro-Recovery-Total", Integer.toString(total));
        builder.post(RequestBody.create(null, file));

        Response response = client.newCall(builder.build()).execute();
        if (response.isSuccessful())
          return true;
        else
          publishProgress(new MessageProgress("Error "+response.code()+": "+response.message()));
      }
      catch (IOException e)
      {
        publishError("IOException: "+String.format(activity.getString(R.string.page_recovery_message_upload_failed), file.getName())+"; "+e.getLocalizedMessage(),
                     e);
      }
      catch (Exception e)
      {
        publishError("Exception: "+String.format(activity.getString(R.string.page_recovery_message_unknown_error), file.getName())+"; "+e.getLocalizedMessage(),
                     e);
      }

      try { Thread.sleep(1000); } catch(InterruptedException e) { /* ignored */ }
      return false;
    }

    static class UploadProgress implements Progress
    {
      final int uploaded_size;
      final int total_size;

      UploadProgress(int uploaded_size, int total_size)
      {
        this.uploaded_size = uploaded_size;
        this.total_size = total_size;
      }

      @Override
      public void updateState(State state)
      {
        state.uploaded_size = uploaded_size;
        state.total_size = total_size;
      }
    }

    static class MessageProgress implements Progress
    {
      final String message;

      MessageProgress(String message) { this.message = message; }

      @Override
      public void updateState(State state) { state.messages.addFirst(message); }
    }

    static class FileProgress implements Progress
    {
      final File file;

      FileProgress(File file) { this.file = file; }

      @Override
      public void updateState(State state) { state.current_file = file.getName(); }
    }

    static class RetryProgress implements Progress
    {
      final int success;
      final int fail;
      final int remaining;

      RetryProgress(int success, int fail, int remaining)
      {
        this.success = success;
        this.fail = fail;
        this.remaining = remaining;
      }

      @Override
      public void updateState(State state)
      {
        state.succeeded = success;
        state.failed = fail;
        state.remaining = remaining;
      }
    }
  }
}
