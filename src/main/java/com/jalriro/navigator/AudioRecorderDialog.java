/*
 * Records microphone audio into a new 3GPP file in the app's files directory, while a circle grows
 * with loudness and pulses once a second. onCreateDialog builds the views and a RecorderHandle,
 * then starts recording on an AsyncTask because prepare and start block. If starting fails, the
 * dialog is dismissed and the error thunk runs. Done passes the recording's Uri string to the done
 * thunk; the cancel button and a dialog cancel stop the recorder and run the cancel thunk;
 * onDestroy only stops it. RecorderHandle's synchronized start and stop order the background start
 * against stops from the UI thread, and its state decides which of them still acts.
 */
package com.jalriro.navigator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalriro.R;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.ui.brand.EnPrimaryColorImageView;
import com.jalriro.util.JalriroError;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * Dialog for recording audio.
 *
 * Shows a fun visualization while recording.
 */
public class AudioRecorderDialog extends DialogFragment {

    /**
     * INITIAL until start succeeds, RECORDING while capturing, RELEASED after stop or a failed
     * start; once RELEASED, neither start nor stop acts again.
     */
    public enum RecorderState {
        INITIAL,
        RECORDING,
        RELEASED
    }

    /**
     * Set through setCallbacks; runCallback disposes all three together after running one.
     */
    Thunk done;
    Thunk cancel;
    Thunk error;
    /**
     * Kept so that onDestroy can stop a recording that is still running when the fragment is torn
     * down.
     */
    RecorderHandle recorderHandle;

    /**
     * The button handlers and the start task read these fields only when they fire, so they must
     * be set before the dialog is shown.
     */
    public void setCallbacks(Thunk done, Thunk cancel, Thunk error) {
        this.done = done;
        this.cancel = cancel;
        this.error = error;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.audio_recording_title);

        // Add UI
        Context ctx = getActivity();
        Resources res = ctx.getResources();
        // All sizes are pixels: the amplitude view is laid out at the minimum size and scaled
        // toward the maximum, while the icon stays fixed on top.
        int skipLarge = res.getDimensionPixelSize(R.dimen.skipLarge);
        int iconSize = res.getDimensionPixelSize(R.dimen.dialogRecorderSize);
        int pulseSize = res.getDimensionPixelSize(R.dimen.dialogRecorderPulseSize);
        int minAmplitudeSize = res.getDimensionPixelSize(R.dimen.dialogRecorderMinAmplitudeSize);
        int maxAmplitudeSize = res.getDimensionPixelSize(R.dimen.dialogRecorderMaxAmplitudeSize);

        FrameLayout audio_ui = new FrameLayout(ctx);
        audio_ui.setPadding(skipLarge, skipLarge, skipLarge, skipLarge);

        View amplitude = new View(ctx);
        amplitude.setBackgroundResource(R.drawable.dialog_recorder_amplitude);
        ImageView icon = new EnPrimaryColorImageView(ctx);
        icon.setImageResource(R.drawable.dialog_recorder);
        // Added before the icon so the icon draws above it; both are centered, so scaling the
        // amplitude view grows it evenly around the icon.
        audio_ui.addView(amplitude, new FrameLayout.LayoutParams(
                minAmplitudeSize,
                minAmplitudeSize,
                Gravity.CENTER));
        audio_ui.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));

        // Need to have a wrapper for the sake of padding calculations
        // unfortunately, without this; the parent is responsible for sizing kids.
        // Add animation bounds
        FrameLayout wrapper = new FrameLayout(ctx);
        // Fixing the inner frame at the maximum size plus padding on each side reserves room for
        // the fully scaled circle; a 120 px maximum with 16 px padding gives a 152 px square.
        wrapper.addView(audio_ui, new FrameLayout.LayoutParams(
                maxAmplitudeSize + 2 * skipLarge,
                maxAmplitudeSize + 2 * skipLarge,
                Gravity.CENTER));

        // Attach controller for recording
        final RecorderHandle recorder = new RecorderHandle(
                amplitude,
                minAmplitudeSize,
                maxAmplitudeSize,
                pulseSize);
        this.recorderHandle = recorder;
        wrapper.setId(R.id.dialog_recorder_body);
        // The id and tag let onCancel find this handle from the dialog's views.
        wrapper.setTag(recorder);
        builder.setView(wrapper);

        builder.setPositiveButton(R.string.action_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The done thunk gets the file Uri as a string only when stop returns one; a
                // recording that never started or wrote no data runs no callback.
                Uri success = recorder.stop();
                if (success != null) {
                    runCallback(done, success.toString());
                }
            }
        });
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            // Also cancelled on dialog cancel.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cancel thunk runs only when stop returns a Uri, that is, when a recording
                // was actually in progress.
                Uri success = recorder.stop();
                if (success != null) {
                    runCallback(AudioRecorderDialog.this.cancel);
                }
            }
        });

        final Dialog dialog = builder.create();

        // Start the recording
        new AsyncTask<Void, Void, Boolean>() {
            // Runs off the UI thread; because start and stop are synchronized, a button's stop
            // waits for an ongoing start to finish.
            @Override
            protected Boolean doInBackground(Void... params) {
                // Note that starting the recorder is a blocking call
                return recorder.start();
            }

            // A false result covers a missing microphone, a failed prepare or start, and a handle
            // already stopped before the task ran.
            @Override
            protected void onPostExecute(Boolean result) {
                // Errors dismiss the dialog and report the error
                if (!result) {
                    dialog.dismiss();
                    runCallback(error);
                }
            }
        }.execute();

        return dialog;
    }

    /**
     * stop does nothing and returns null once RELEASED, so a recording already ended elsewhere is
     * left alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recorderHandle != null) {
            recorderHandle.stop();
        }
    }

    /**
     * Behaves like the cancel button: stops the recorder and, if a recording was made, runs the
     * cancel thunk.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dialog instanceof AlertDialog) {
            View v = ((AlertDialog) dialog).findViewById(R.id.dialog_recorder_body);
            RecorderHandle recorder = v != null ? (RecorderHandle) v.getTag() : null;
            if (recorder != null) {
                Uri success = recorder.stop();
                if (success != null) {
                    runCallback(cancel);
                }
            }
        }
    }

    /**
     * Runs one thunk with the given arguments, then disposes all three, including those never run.
     */
    private void runCallback(Thunk callback, Object... args) {
        EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, callback, args);
        EventLoop.disposeThunk(done);
        EventLoop.disposeThunk(cancel);
        EventLoop.disposeThunk(error);
    }

    /** Helper for wrapping MediaRecorder calls. */
    public static class RecorderHandle {
        private static final String TAG = "RecorderHandle";
        private static final int PULSE_INTERVAL = 1000;  // ms
        /**
         * Matches the 100 ms animation duration, so each scale change finishes as the next one
         * starts.
         */
        private static final int POLL_INTERVAL = 100;  // ms
        /**
         * The largest value getMaxAmplitude can report, the 16-bit sample peak; dividing by it
         * gives a fraction from 0 to 1.
         */
        private static final int MAX_AMPLITUDE = 32767;
        private static final String PREFIX = "localaudio-";
        private static final String SUFFIX = ".3gpp";

        /**
         * Wall-clock milliseconds when recording began; the pulse phase is measured from it.
         */
        long start_time = 0;

        MediaRecorder recorder;
        View amplitude;
        File output;
        File output_dir;
        RecorderState state;
        int min_bound;
        int max_bound;
        int pulse_size;

        /**
         * min_bound is the view's laid-out size, max_bound the largest size it may show, and
         * pulse_size the part of that range reserved for the pulse.
         */
        public RecorderHandle(View amplitude, int min_bound, int max_bound, int pulse_size) {
            this.amplitude = amplitude;
            this.min_bound = min_bound;
            this.max_bound = max_bound;
            this.pulse_size = pulse_size;

            // MediaRecorder requires this order: source, then output format, then encoder; start
            // sets the output file before calling prepare.
            this.recorder = new MediaRecorder();
            this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            this.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            this.output_dir = amplitude.getContext().getFilesDir();

            this.state = RecorderState.INITIAL;
        }

        /**
         * Returns true only when recording actually began; every failure sets RELEASED, so no
         * later call retries.
         */
        public synchronized boolean start() {
            if (this.state != RecorderState.INITIAL) {
                return false;
            }

            if (!this.amplitude.getContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_MICROPHONE)) {
                Log.e(TAG, "Device does not have microphone");
                this.state = RecorderState.RELEASED;
                return false;
            } else {
                try {
                    // createTempFile makes a new, uniquely named file for each recording, so
                    // earlier files are not overwritten.
                    this.output = File.createTempFile(PREFIX, SUFFIX, this.output_dir);
                    this.recorder.setOutputFile(output.getPath());
                    this.recorder.prepare();
                    this.recorder.start();

                    // Recording start time, used below for the animation
                    this.start_time = Calendar.getInstance().getTimeInMillis();

                    this.state = RecorderState.RECORDING;
                    // The loop is posted only after state is RECORDING, because it stops as soon
                    // as it sees any other state.
                    this.amplitude.post(this.updateView);
                    return true;
                } catch (IllegalStateException e) {
                    JalriroError.nonfatal(TAG, "could not prepare recorder", e);
                    this.state = RecorderState.RELEASED;
                    return false;
                } catch (IOException e) {
                    JalriroError.nonfatal(TAG, "could not prepare recorder", e);
                    this.state = RecorderState.RELEASED;
                    return false;
                } catch (RuntimeException e) {
                    JalriroError.nonfatal(TAG, "could not prepare recorder", e);
                    this.state = RecorderState.RELEASED;
                    return false;
                }
            }
        }

        /** @return Uri of result, or null if no recording was made or it already ended */
        public synchronized Uri stop() {
            // The recorder is reset and released whether or not stop succeeded, and state moves to
            // RELEASED, so later calls return null.
            if (this.state == RecorderState.RECORDING) {
                boolean stopped = true;
                try {
                    this.recorder.stop();
                } catch (RuntimeException e) {
                    // No audio data was written, so there is no usable recording.
                    JalriroError.nonfatal(TAG, "could not stop recorder", e);
                    stopped = false;
                }
                this.recorder.reset();
                this.recorder.release();
                this.state = RecorderState.RELEASED;
                if (!stopped) {
                    // A failed stop leaves no usable audio, so the file is removed and no Uri is
                    // returned.
                    this.output.delete();
                    return null;
                }
                return Uri.fromFile(this.output);
            } else if (this.state == RecorderState.INITIAL) {
                // Stopped before start ran, so start will not begin recording.
                this.recorder.release();
                this.state = RecorderState.RELEASED;
                return null;
            } else {
                return null;
            }
        }

        /**
         * Runs on the UI thread through the view's queue; each tick turns the loudness into a
         * size, adds the pulse and animates the scale toward it.
         */
        Runnable updateView = new Runnable() {
            @Override
            public void run() {
                if (state == RecorderState.RECORDING) {
                    // getMaxAmplitude reports the peak since its previous call, so each tick
                    // reflects only the last interval; a reading of 16384 gives about 0.5.
                    float amplitude_percent = (float)(recorder.getMaxAmplitude() / (float) MAX_AMPLITUDE);
                    // Loudness fills the range above min_bound except the pulse share: with min
                    // 40, max 120 and pulse 20, a 0.5 reading gives 40 + round(60 * 0.5) = 70.
                    int size = min_bound + Math.round(
                            (max_bound - min_bound - pulse_size) * amplitude_percent);

                    double secs_since_start = (
                        Calendar.getInstance().getTimeInMillis() - start_time) / 1000.0;
                    double radians = secs_since_start * 2 * Math.PI;
                    // (cos(PI + 2 PI t) + 1) / 2 is 0 at each whole second and 1 at each half
                    // second, so the pulse adds 0 to pulse_size once a second; at t = 0.5 s the
                    // example becomes 70 + 20 = 90.
                    size += Math.round(((Math.cos(Math.PI + radians) + 1) / 2) * pulse_size);

                    // The view is laid out at min_bound, so scaling by size / min_bound shows it
                    // at size pixels: 90 / 40 = 2.25.
                    float scale = (float) size / (float) min_bound;
                    ViewPropertyAnimator.animate(amplitude)
                        .setDuration(100)
                        .scaleX(scale)
                        .scaleY(scale)
                        .start();

                    // Reposts itself until stop moves state out of RECORDING.
                    amplitude.postDelayed(this, POLL_INTERVAL);
                }
            }
        };
    }
}
