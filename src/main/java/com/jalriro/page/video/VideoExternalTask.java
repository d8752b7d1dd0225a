/*
 * Copies the videos picked through an Intent into new private files on a background thread, then
 * reports the result to a callback on the UI thread. The intent's clip data can hold several URIs;
 * otherwise its single data URI is used. http and https URIs are read through a URL stream, and
 * every other scheme goes through the activity's ContentResolver. An IOException on one URI is
 * logged and that URI is skipped, so fewer files than picks may come back. onPostExecute chooses
 * the callback by how many files were saved.
 */
package com.jalriro.page.video;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.jalriro.util.IO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class VideoExternalTask extends AsyncTask<Void, Void, ArrayList<File>> {
	private static final String TAG = "VideoExternalTask";
	private static final String PREFIX = "local-";
	private static final String SUFFIX = ".mp4";

	public interface VideoSavedCallBack {
		public void onVideoSaved(File file);
		public void onMultipleVideosSaved(ArrayList<File> files);
		public void onError();
	};
	
	
	Activity activity;
	Intent data;
	VideoSavedCallBack callback;

	public VideoExternalTask(Activity activity, int resultCode,
			Intent data, VideoSavedCallBack callback) {
		this.activity = activity;
		this.data = data;
		this.callback = callback;
	}

	@Override
	protected ArrayList<File> doInBackground(Void... args) {
		ArrayList<Uri> selectedVideos = new ArrayList<Uri>();

		// Get a list of selected videos
		if (data.getClipData() != null) {
			ClipData cdata = data.getClipData();
			for (int i = 0; i < cdata.getItemCount(); i++) {
				selectedVideos.add(cdata.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			selectedVideos.add(data.getData());
		} else {
			// With neither clip data nor a data URI, null is returned, and onPostExecute reports
			// it through onError.
			return null;
		}

		ArrayList<File> results = new ArrayList<File>();

		for (Uri selectedVideo : selectedVideos) {
			// URIs without a scheme cannot be routed to either reader, so they are skipped.
			if (selectedVideo == null || selectedVideo.getScheme() == null)
				continue;

			InputStream in = null;
			FileOutputStream outs = null;
			try {
				if (selectedVideo.getScheme().equals("http")
						|| selectedVideo.getScheme().equals("https")) {
					in = new URL(selectedVideo.toString()).openStream();
				} else {
					ContentResolver resolver = activity.getContentResolver();
					if (resolver == null)
						continue;
					in = resolver.openInputStream(selectedVideo);
				}
	
				if (in == null) {
					Log.e(TAG, String.format(
							"InputStream was null for the selected URI: %s",
							selectedVideo.toString()));
					// The continue still runs the finally block below, so any stream opened so far
					// is closed.
					continue;
				}
	
				File out = null;
				try {
					// createTempFile gives each copy a unique name that starts with "local-" and
					// ends with ".mp4", inside the app's files directory, so several picks never
					// overwrite each other.
					out = File.createTempFile(PREFIX, SUFFIX, activity.getFilesDir());
					outs = new FileOutputStream(out);
				} catch (IOException e) {
					Log.e(TAG, "Could not create temporary file", e);
					throw e;
				}
	
				try {
					IO.copy(in, outs);
					// A file is added only after the whole stream has been copied without error.
					results.add(out);
				} catch (IOException e) {
					Log.e(TAG, "Could not create temporary file", e);
					throw e;
				}
			} catch(IOException ioe) {
				Log.e(TAG, "could not copy file", ioe);
			} finally {
				// This runs on every path out of the try, including continue and a caught
				// exception. Errors from close are ignored so that the loop goes on to the next
				// URI.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {}
				}
				if(outs != null) {
					try {
						outs.close();
					} catch (IOException e) {}
				}
			}
		}
		return results;
	}
		
	@Override
	protected void onPostExecute(ArrayList<File> files) {
		// An empty list, for example when every URI failed, is handled like null. One file goes to
		// onVideoSaved, and two or more go to onMultipleVideosSaved.
		if (files == null || files.size() == 0)
			callback.onError();
		else if (files.size() == 1) 
			callback.onVideoSaved(files.get(0));
		else 
			callback.onMultipleVideosSaved(files);

	}

}
