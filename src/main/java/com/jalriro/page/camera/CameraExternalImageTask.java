/*
 * Copies images that another activity returned into temporary files in the app's files directory,
 * off the main thread, and reports them to a PictureSavedCallback. doInBackground collects URIs
 * from the intent's ClipData when present (several picks) or from its data URI (one pick). It
 * opens http and https URIs as URLs and any other scheme through the ContentResolver, and copies
 * each into a new "local-*.jpg" file. A URI that fails is logged and skipped. onPostExecute then
 * calls onError, onPictureSaved or onMultiplePicturesSaved depending on how many files were
 * copied.
 */
package com.jalriro.page.camera;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.jalriro.util.IO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class CameraExternalImageTask extends AsyncTask<Void, Void, ArrayList<File>> {
  private static final String TAG = "CameraExternalImageTask";
  private Intent intent;
  private Activity activity;
  private CameraPictureTask.PictureSavedCallback callback;
  /**
   * Result code of the activity that returned the images; anything other than RESULT_OK ends in
   * onError.
   */
  int resultcode;


  public CameraExternalImageTask(Activity activity, int resultcode, Intent intent, CameraPictureTask.PictureSavedCallback callback) {
    this.activity = activity;
    this.resultcode = resultcode;
    this.intent = intent;
    this.callback = callback;
  }

  @Override
  protected ArrayList<File> doInBackground(Void... params) {
    if (resultcode != Activity.RESULT_OK) {
      // A null result makes onPostExecute call onError.
      return null;
    }

    ArrayList<Uri> selectedImages = new ArrayList<>();
    // ClipData is checked only on Jelly Bean and later, and it is taken ahead of getData when both
    // are set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && intent.getClipData() != null) {
      ClipData clipData = intent.getClipData();
      for (int i = 0; i < clipData.getItemCount(); i++) {
        selectedImages.add(clipData.getItemAt(i).getUri());
      }
    } else if (intent.getData() != null) {
      selectedImages.add(intent.getData());
    } else {
      return null;
    }
    ArrayList<File> resultFiles = new ArrayList<>();

    for (Uri selectedImage : selectedImages) {
      // URIs with no scheme cannot be routed to a reader below, so they are skipped.
      if (selectedImage == null || selectedImage.getScheme() == null) {
        continue;
      }

      InputStream inputStream = null;
      FileOutputStream outputStream = null;
      try {
        // Web URIs are read directly from the network; other schemes, such as content URIs, go
        // through the ContentResolver.
        if (selectedImage.getScheme().equals("http") || selectedImage.getScheme().equals("https")) {
          inputStream = new URL(selectedImage.toString()).openStream();
        } else {
          ContentResolver cr = activity.getContentResolver();
          if (cr == null) {
            continue;
          }
          inputStream = cr.openInputStream(selectedImage);
        }

        if (inputStream == null) {
          Log.e(TAG, String.format("InputStream was null for the selected URI: %s", selectedImage.toString()));
          continue;
        }

        File tmp = null;
        try {
          // Each copy gets its own uniquely named file in the app's private files directory,
          // whatever the source's real format.
          tmp = File.createTempFile("local-", ".jpg", activity.getFilesDir());
        } catch (IOException e) {
          Log.e(TAG, "could not create temp file", e);
          // Rethrown so the outer catch logs the failure and moves on to the next URI.
          throw e;
        }

        try {
          outputStream = new FileOutputStream(tmp);
        } catch (IOException e) {
          Log.e(TAG, "could not create temp file", e);
          throw e;
        }

        try {
          IO.copy(inputStream, outputStream);
        } catch (IOException e) {
          Log.e(TAG, "could not create temp file", e);
          throw e;
        }
        // A file is added only after its copy has completed.
        resultFiles.add(tmp);
      } catch (IOException e) {
        Log.e(TAG, "could not copy file", e);
      } finally {
        // Both streams are closed for every URI, whether it succeeded or failed; errors on close
        // are ignored.
        try {
          if (inputStream != null) {
            inputStream.close();
          }
        } catch (IOException ignored) {
        }
        try {
          if (outputStream != null) {
            outputStream.close();
          }
        } catch (IOException ignored) {
        }
      }
    }

    return resultFiles;
  }

  @Override
  protected void onPostExecute(ArrayList<File> resultFiles) {
    // For example, three picked URIs of which one fails give two files, so onMultiplePicturesSaved
    // is called.
    if (resultFiles == null || resultFiles.size() == 0) {
      callback.onError();
    } else if (resultFiles.size() == 1) {
      callback.onPictureSaved(resultFiles.get(0));
    } else {
      callback.onMultiplePicturesSaved(resultFiles);
    }
  }
}
