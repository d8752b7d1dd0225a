/*
 * Wraps a MediaRecorder that records from an already opened camera into a temporary .mp4 in the
 * app's private files directory, capped at five minutes. The constructor configures the recorder,
 * start prepares and starts it on a background task, and triggerStop or forceStop end it. State
 * moves from INITIAL through PREPARING and RECORDING to RELEASED, or straight to RELEASED if start
 * fails. Each change goes to the OnStateChangeListener, which also gets elapsed-time updates and
 * the output file on stop.
 */
package com.jalriro.page.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class VideoRecorderHandle {
	final MediaRecorder recorder;
	final OnStateChangeListener onchange;
	final Context context;
	
	private static final String PREFIX = "localvideo-";
	private static final String SUFFIX = ".mp4";
	
	private static final int MAX_DURATION_MS = 1000 * 60 * 5;
	
	public enum RecorderState {
		INITIAL,
		PREPARING,
		RECORDING,
		RELEASED
	}
	
	public static interface OnStateChangeListener {
		void onStateChanged(RecorderState state);
		void onDuration(long duration_ms, long max_ms);
		void onStop(File output_file);
	}
	
	File output_file = null;
	RecorderState state;
	
	public final static String TAG = "VideoRecorderHandle";
	
	/**
	 * Takes the first quality the camera supports in the order 480p, 720p, 1080p, so the lowest of
	 * these wins, with QUALITY_HIGH as the fallback when none exists.
	 */
	@SuppressLint("NewApi")
	private static CamcorderProfile getCamcorderProfile(int camera_id) {
		int[] QUALITY_PREFERENCES = new int[] {
			CamcorderProfile.QUALITY_480P,
			CamcorderProfile.QUALITY_720P,
			CamcorderProfile.QUALITY_1080P
		};
		for (int quality : QUALITY_PREFERENCES) {
			if (CamcorderProfile.hasProfile(camera_id, quality)) {
				return CamcorderProfile.get(camera_id, quality);
			}
		}
		return CamcorderProfile.get(camera_id, CamcorderProfile.QUALITY_HIGH);
	}
	
	/**
	 * Keeps the size closest in pixel area to the preview, accepting one only if its aspect
	 * difference is below the current best's plus 0.05. Because both minimums start at infinity,
	 * the first size is always taken. With a 1280x720 preview, 640x480 is taken first, then
	 * 1280x720 replaces it with area and aspect differences of 0. A later 1024x768, with area
	 * difference 135168, is rejected.
	 */
	@SuppressLint("NewApi")
	private static Camera.Size getVideoSize(Camera.Parameters params) {
		List<Camera.Size> video_size_list = params.getSupportedVideoSizes();
		// When the camera gives no separate video size list, preview sizes are the candidates.
		if (video_size_list == null)
			video_size_list = params.getSupportedPreviewSizes();

		Camera.Size preview = params.getPreviewSize();
		float preview_aspect = ((float)preview.width) / preview.height;
		float preview_area = ((float)preview.width) * preview.height;
		
		float video_aspect_min = Float.POSITIVE_INFINITY;
		float video_area_min = Float.POSITIVE_INFINITY;
		Camera.Size video_size = null;
		
		for (Camera.Size size : video_size_list) {
			float aspect = ((float)size.width) / size.height;
			float area = ((float)size.width) * size.height;

			float aspect_diff = Math.abs(preview_aspect - aspect);
			float area_diff = Math.abs(preview_area - area);
			
			/* size is preferred if it is closer in area than the best size
			 * so far and its aspect ratio is near the best one. */
			if (area_diff < video_area_min && aspect_diff < video_aspect_min + 0.05) {
				video_size = size;
				video_area_min = area_diff;
				video_aspect_min = aspect_diff;
			}
		}

		Log.d(TAG, "preview: (" + preview.width + ", " + preview.height + "), video: (" + 
				video_size.width + ", " + video_size.height + ")");
		
		return video_size;
	}
	
	/**
	 * Runs prepare and start off the main thread against a fresh temp file, then reports the
	 * outcome to OnStartListener on the main thread.
	 */
	public static class RecorderStartTask extends AsyncTask<Void, Void, Boolean> {

		Context context;
		MediaRecorder recorder;
		OnStartListener listener;
		File output = null;
				
		public RecorderStartTask(Context context, MediaRecorder recorder, OnStartListener listener) {
			this.context = context;
			this.recorder = recorder;
			this.listener = listener;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				output = File.createTempFile(PREFIX, SUFFIX, context.getFilesDir());
				recorder.setOutputFile(output.getPath());
				recorder.prepare();
				recorder.start();
				return true;
			} catch (RuntimeException e) {
				Log.e(TAG, "unable to prepare recorder", e);
			} catch (IOException e) {
				Log.e(TAG, "unable to prepare recorder", e);
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result)
				listener.onStart(recorder, output);
			else
				listener.onStartFailed();
		}
		
		/**
		 * A cancelled task counts as a failed start, so the owner still releases the recorder.
		 */
		@Override
		protected void onCancelled() {
			listener.onStartFailed();
		}
		
	}
	
	public static interface OnStartListener {
		public void onStart(MediaRecorder recorder, File output);
		public void onStartFailed();
	}
	
	/**
	 * Sources are set before the profile and the video size after it, so the size from
	 * getVideoSize replaces the profile's frame size.
	 */
	public VideoRecorderHandle(Context context, CameraHandle camera_handle, Camera camera, 
			Camera.Parameters params, OnStateChangeListener onchange) {
		this.context = context;
		this.onchange = onchange;
		this.state = RecorderState.INITIAL;

		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOrientationHint(camera_handle.getRotation());
		//Some devices may throw a RuntimeException when setting the max duration
		try {
			recorder.setMaxDuration(MAX_DURATION_MS);
		} catch(RuntimeException e) { }
		// Reaching the five-minute limit stops and releases the recorder and hands the file to
		// onStop.
		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
					triggerStop();
			}
		});
		CamcorderProfile profile = getCamcorderProfile(camera_handle.camera_id);
		Log.d(TAG, profile.toString() + ", audioBitRate: " + 
				profile.audioBitRate + ", audioChannels: " + 
				profile.audioChannels + ", audioCodec: " + 
				profile.audioCodec + ", audioSampleRate: " + 
				profile.audioSampleRate + ", duration: " + 
				profile.duration + ", fileFormat: " + 
				profile.fileFormat + ", quality: " + 
				profile.quality + ", videoBitRate: " + 
				profile.videoBitRate + ", videoCodec: " + 
				profile.videoCodec + ", videoFrameHeight: " + 
				profile.videoFrameHeight + ", videoFrameWidth: " + 
				profile.videoFrameWidth + ", videoFrameRate: " + 
				profile.videoFrameRate
		);
		recorder.setProfile(profile);
		
		Camera.Size video_size = getVideoSize(params);
		recorder.setVideoSize(video_size.width, video_size.height);
	}
	
	/**
	 * Does nothing unless state is INITIAL, so a handle records at most once. The handler receives
	 * the duration updates, and a failed start releases the recorder.
	 */
	public void start(Handler handler) {
		if (state == RecorderState.INITIAL) {
			setState(RecorderState.PREPARING);
			new RecorderStartTask(context, recorder, new OnStartListener() {
				@Override
				public void onStartFailed() {
					release();
				}
				
				@Override
				public void onStart(MediaRecorder recorder, File output) {
					output_file = output;
					setState(RecorderState.RECORDING);
					new RecorderDurationUpdater(handler, VideoRecorderHandle.this);
				}
			}).execute();
		}
	}

	/**
	 * The constructor records the start time and posts the first run at once. Each run reports
	 * elapsed time and then reschedules itself every 500 ms only while state is RECORDING, so one
	 * final report follows the stop.
	 */
	public static class RecorderDurationUpdater implements Runnable {
		private static final int INTERVAL = 500;
		Handler handler;
		VideoRecorderHandle video_handle;
		long start_ms;
		
		public RecorderDurationUpdater(Handler handler, VideoRecorderHandle video_handle) {
			this.handler = handler;
			this.video_handle = video_handle;
			this.start_ms = Calendar.getInstance().getTimeInMillis();
			handler.post(this);
		}
		
		@Override
		public void run() {
			long duration = Calendar.getInstance().getTimeInMillis() - start_ms;
			video_handle.onchange.onDuration(duration, MAX_DURATION_MS);
			if (video_handle.state == RecorderState.RECORDING)
				handler.postDelayed(this, INTERVAL);
		}
		
	}
	
	/**
	 * onStop is sent only when forceStop actually ended a recording.
	 */
	public void triggerStop() {
		if (forceStop()) {
			onchange.onStop(output_file);
		}
	}
	
	/**
	 * Returns false outside RECORDING. A failing stop is only logged, and the recorder is still
	 * released and true returned.
	 */
	public boolean forceStop() {
		if (state != RecorderState.RECORDING) 
			return false;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			Log.i(TAG, "could not stop recording", e);
		}
		release();
		return true;
	}
	
	/**
	 * Guarded so the recorder is released and the listener notified only once.
	 */
	void release() {
		if (state != RecorderState.RELEASED) {
			recorder.release();
			setState(RecorderState.RELEASED);
		}
	}
	
	void setState(RecorderState new_state) {
		this.state = new_state;
		onchange.onStateChanged(new_state);
	}
}
