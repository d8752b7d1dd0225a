/*
 * Saves a captured JPEG byte array off the main thread into a uniquely named temporary file in the
 * app's private files directory, then passes that file, or null on failure, to a
 * PictureSavedCallback on the main thread. When built with copy set, a successful save starts
 * PictureCopyTask. That task copies the file into a jalriro folder under the public Pictures
 * directory and asks the media scanner to index the copy. The private file path is the only thing
 * passed between the two tasks.
 */
package com.jalriro.page.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.jalriro.util.IO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CameraPictureTask extends AsyncTask<byte[], Void, File> {
	
	public static interface PictureSavedCallback {
		public void onPictureSaved(File location);
		public void onMultiplePicturesSaved(ArrayList<File> locations);
		public void onError();
	}
		
	private Context context;
	private PictureSavedCallback callback;
	private boolean copy;
	
	private static final String TAG = "CameraPictureTask";
	
	public CameraPictureTask(PictureSavedCallback callback, Context context, boolean copy) {
		this.callback = callback;
		this.context = context;
		this.copy = copy;
	}
	
	/**
	 * Temp names are local-, then a unique part chosen by File.createTempFile, then .jpg.
	 */
	static final String
		PREFIX = "local-",
		SUFFIX = ".jpg";
	
	/**
	 * Only the first byte array is written, and any further params are ignored. Returns null if
	 * the file cannot be created or written; once opened, the stream is closed on every path.
	 */
	@Override
	protected File doInBackground(byte[]... params) {
		final byte[] data = params[0];
		File file;
		FileOutputStream fos;
		
		try {			
			file = File.createTempFile(
				PREFIX,
				SUFFIX,
				context.getFilesDir()
			);
			fos = new FileOutputStream(file);
		} catch (IOException e) {
			Log.e(TAG, "could not create temp file", e);
			return null;
		}
		
		try {
			fos.write(data);
			return file;

		} catch (IOException e) {
			Log.e(TAG, "could not save picture", e);
			return null;
		}
		finally {
			try { fos.close(); }
			catch (IOException e) { }
		}
	}
	
	/**
	 * Runs on the main thread. The callback gets null when the save failed, and the copy starts
	 * only after a successful save.
	 */
	@Override
	protected void onPostExecute(File result) {
		callback.onPictureSaved(result);

		if (result != null && copy)
			new PictureCopyTask(context).execute(result);
	}
	
	public static class PictureCopyTask extends AsyncTask<File, Void, File> {

		Context context;
		
		public PictureCopyTask(Context context) {
			this.context = context;
		}
		
		/**
		 * Builds a timestamped name in Pictures/jalriro, creating the folder first, and returns
		 * null if the folder still does not exist. On a clash the counter is bumped before use, so
		 * names run stamp.jpg, stamp.2.jpg, stamp.3.jpg.
		 */
		private File getExternalStorageFile() {
			File path = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"jalriro");

			String date_string = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US).format(new Date());
			File file = new File(path, String.format("%1$s.jpg", date_string));
			
			//If the directory doesn't exist create it
			path.mkdirs();
			if (!path.exists()) {
				return null;
			} else {
				//If the file exists append a number and try again
				int count = 1;
				while (file.exists()) {
					count++;
					file = new File(path, String.format("%1$s.%2$d.jpg", date_string, count));
				}
			}
			
			return file;
		}
		
		@Override
		protected File doInBackground(File... params) {
			File src = params[0];
			File dst = getExternalStorageFile();
			if (dst == null)
				return null;
			
		    InputStream in = null;
		    OutputStream out = null;
		    try {
		    	in = new FileInputStream(src);
		    	out = new FileOutputStream(dst);

		    	IO.copy(in, out);

		    } catch (IOException e) {
		        Log.e(getClass().getCanonicalName(), "Photo copy failed.", e);
		        return null;
		    }
		    finally {
			    if (in != null) {
			    	try {
			    		in.close();
			    	} catch (IOException e) { }
			    }
			    if (out != null) {
			    	try {
			    		out.close();
			    	} catch (IOException e) { }
			    }
		    }
		    
			return dst;
		}
		
		/**
		 * A null dst means the copy failed, so no scan is requested.
		 */
		@Override
		protected void onPostExecute(File dst) {
			//Update the android file system to reflect the new file
			if (dst != null) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		        Uri contentUri = Uri.fromFile(dst);
		        mediaScanIntent.setData(contentUri);
		        context.sendBroadcast(mediaScanIntent);
			}
		}
		
	}
	
}
