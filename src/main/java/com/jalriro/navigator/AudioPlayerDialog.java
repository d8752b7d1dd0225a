/*
 * Shows a dialog that plays one audio clip on repeat, with a time readout, a volume readout and a
 * progress bar, until the player is released. onCreateDialog builds a PlayerHandle around a new
 * MediaPlayer and gives it a PlayerUi bound to the inflated body. It then calls start, which hands
 * an AudioPrepareTask to Picture's thread pool to reuse or download a local file and prepare it.
 * Once prepared, the listener fills in the UI, starts playback and begins a 100 ms polling loop.
 * The handle is stored as the body view's tag so that onCancel and onDestroyView can find and stop
 * it, and stopping moves its state to RELEASED, which ends the loop.
 */
package com.jalriro.navigator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.Audio;
import com.jalriro.model.picture.Picture;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * DialogFragment housing an audio player.
 *
 * The audio plays in an infinite loop while the dialog is up and is closed using the provided button.
 */
public class AudioPlayerDialog extends DialogFragment {

    /**
     * INITIAL until prepared, PLAYING once playback begins, RELEASED after stop; the prepare task
     * and the polling loop both check it so that they do no work on a released player.
     */
    public enum PlayerState {
        INITIAL,
        PLAYING,
        RELEASED
    }

    /**
     * onCreateDialog and the prepare task read this without a null check, so setData has to run
     * before the dialog is created.
     */
    Audio audio = null;
    // has optional "label" and required "callback"
    JSONObject button = null;

    /**
     * A null button leaves only the stop action; a non-null one adds a positive button whose label
     * and callback thunk come from it.
     */
    public void setData(Audio audio, JSONObject button) {
        this.audio = audio;
        this.button = button;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One handle per created dialog; it owns the MediaPlayer and is reached later through the
        // body view's tag.
        final PlayerHandle player = new PlayerHandle(audio);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.audio_player_title);
        builder.setNegativeButton(R.string.action_stop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // stop sets RELEASED, so the polling loop ends on its next tick; dispose then
                // frees the callback thunk without running it.
                player.stop();
                dispose();
            }
        });
        if (this.button != null) {
            builder.setPositiveButton(this.button.optString("label"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    player.stop();
                    // The callback runs only after playback is released, and dispose frees it
                    // right after.
                    EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, (Thunk) button.opt("callback"));
                    dispose();
                }
            });
        }

        // Setup the UI
        View inner = getActivity().getLayoutInflater().inflate(R.layout.dialog_audio_player, null);
        // The fixed id and the handle tag let onCancel and onDestroyView look the handle up from
        // the dialog without a field.
        inner.setId(R.id.dialog_player_body);
        inner.setTag(player);
        builder.setView(inner);

        // setUi has to come before start, because the prepare task asks handle.ui for a Context
        // and the prepared listener drives the UI.
        Dialog dialog = builder.create();

        // Controller UI
        player.setUi(new PlayerUi(inner));

        // Start the loading and kick off playback
        player.start();

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Playback ends with the dialog, however it goes away.
        Dialog dialog = getDialog();
        if (dialog != null) {
            View v = dialog.findViewById(R.id.dialog_player_body);
            PlayerHandle player = v != null ? (PlayerHandle) v.getTag() : null;
            // Handles already released by a button or by cancel are skipped, so the MediaPlayer is
            // not released a second time.
            if (player != null && player.state != PlayerState.RELEASED) {
                player.stop();
            }
        }
        super.onDestroyView();
    }

    /**
     * A cancelled dialog, for example by back press, releases playback and disposes the callback
     * thunk without running it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dialog instanceof AlertDialog) {
            View v = ((AlertDialog) dialog).findViewById(R.id.dialog_player_body);
            PlayerHandle player = v != null ? (PlayerHandle) v.getTag() : null;
            if (player != null) {
                player.stop();
                dispose();
            }
        }
    }

    /** Clean up thunk data */
    private void dispose() {
        if (button != null) {
            EventLoop.disposeThunk((Thunk) button.opt("callback"));
        }
    }

    /** Media player wrapper, controller. */
    private static class PlayerHandle {
        /**
         * Milliseconds between progress refreshes while playing.
         */
        private static final int POLL_INTERVAL = 100;

        Audio audio;
        MediaPlayer player;
        PlayerState state;
        PlayerUi ui;

        /**
         * Looping on the music stream is set up front; preparation waits for start so the file
         * work happens off the calling thread.
         */
        public PlayerHandle(Audio audio) {
            this.audio = audio;
            this.state = PlayerState.INITIAL;
            this.player = new MediaPlayer();
            this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.player.setLooping(true);
        }

        public void setUi(PlayerUi ui) {
            this.ui = ui;
        }

        /** Starts setup of the media player, non-blocking */
        public void start() {
            // start has an effect only while INITIAL, so a second call, or a call after stop, does
            // nothing.
            if (this.state == PlayerState.INITIAL) {
                // The listener is set before the task is submitted, so it is in place whenever
                // prepare finishes; its first updatePosition run then reschedules itself.
                this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        ui.start(mp);
                        mp.start();
                        state = PlayerState.PLAYING;
                        updatePosition.run();
                    }
                });
                // prepare blocks, so fetching and preparing run on Picture's shared thread pool.
                Picture.threadpool.submit(new AudioPrepareTask(this));
            }
        }

        /**
         * Releases the MediaPlayer outright; the handle cannot be restarted, since start requires
         * INITIAL.
         */
        public void stop() {
            this.player.release();
            this.state = PlayerState.RELEASED;
        }

        /**
         * Each run refreshes volume and position, then reposts itself through the PlayerUi handler
         * every POLL_INTERVAL ms; it stops by itself once state leaves PLAYING.
         */
        Runnable updatePosition = new Runnable() {
            @Override
            public void run() {
                if (state == PlayerState.PLAYING) {
                    ui.update(player);
                    ui.postDelayed(this, POLL_INTERVAL);
                }
            }
        };
    }

    /** Player UI handler. */
    private static class PlayerUi extends Handler {
        TextView message;
        TextView timestamp;
        TextView duration;
        ProgressBar progress;

        AudioManager manager;
        int max_volume;
        int stream_duration;

        /**
         * Starts with loading text and an indeterminate bar, and hides the time labels until start
         * knows the duration.
         */
        public PlayerUi(View root) {
            this.message = (TextView) root.findViewById(R.id.dialog_audio_player_message);
            this.timestamp = (TextView) root.findViewById(R.id.dialog_audio_player_timestamp);
            this.duration = (TextView) root.findViewById(R.id.dialog_audio_player_duration);
            this.progress = (ProgressBar) root.findViewById(R.id.dialog_audio_player_progress);

            this.message.setText(R.string.audio_player_loading);
            this.timestamp.setVisibility(View.INVISIBLE);
            this.duration.setVisibility(View.INVISIBLE);
            this.progress.setIndeterminate(true);
        }

        /** Initializes UI once stream is ready. */
        public void start(MediaPlayer player) {
            this.manager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            this.max_volume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The duration in milliseconds becomes the progress maximum, so update can pass
            // getCurrentPosition values straight to setProgress.
            this.stream_duration = player.getDuration();

            this.timestamp.setVisibility(View.VISIBLE);
            this.duration.setVisibility(View.VISIBLE);
            this.duration.setText(humanize(this.stream_duration));
            this.progress.setIndeterminate(false);
            this.progress.setMax(this.stream_duration);
        }

        /** Updates the UI to reflect some new time position. */
        public void update(MediaPlayer player) {
            // Volume is read again on every poll, so changes made with the hardware keys show up
            // within about one interval.
            int cur_volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
            this.message.setText(getContext().getResources().getString(
                R.string.audio_player_volume,
                String.valueOf(cur_volume),
                String.valueOf(this.max_volume)));

            int timestamp = player.getCurrentPosition();
            this.timestamp.setText(humanize(timestamp));
            this.progress.setProgress(timestamp);
        }

        /** Helper method for getting a context from this UI wrapper. */
        public Context getContext() {
            // The views were inflated through the activity's inflater, so this gives an activity
            // context.
            return message.getContext();
        }

        /** Generic helper for consistent duration rendering. */
        private static String humanize(int duration_ms) {
            // Integer division truncates to whole seconds: 125400 ms gives 125 s, which is 2
            // minutes and 5 seconds, printed as 2:05; minutes never roll over into hours.
            int minutes = (duration_ms / 1000) / 60;
            int seconds = (duration_ms / 1000) % 60;
            return String.format("%d:%02d", minutes, seconds);
        }
    }

    /** Fetches and prepares a media player in the background. */
    private static class AudioPrepareTask implements Runnable {
        private static final String TAG = "AudioPrepareTask";

        PlayerHandle handle;

        public AudioPrepareTask(PlayerHandle player) {
            this.handle = player;
        }

        @Override
        public void run() {
            // Check for cached audio file
            File local = handle.audio.getLocalFile(handle.ui.getContext());
            // The cached path is used when the file exists; otherwise it is replaced by what
            // downloadFile returns, and a null result skips playback.
            String src = local.getPath();

            // Download if necessary
            if (!local.exists()) {
                src = Picture.downloadFile(handle.audio.getUri().toString(), local);
            }

            // Also skips setup when the dialog already stopped the handle, because its MediaPlayer
            // is released by then.
            if (src != null && handle.state == PlayerState.INITIAL) {
                try {
                    // File available locally
                    handle.player.setDataSource(src);
                    // On success the prepared listener set in start takes over; on any caught
                    // failure the error is only logged and the UI keeps its loading state.
                    handle.player.prepare();  // Blocking.
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "could not play local file", e);
                } catch (SecurityException e) {
                    Log.e(TAG, "could not play local file", e);
                } catch (IllegalStateException e) {
                    Log.e(TAG, "could not play local file", e);
                } catch (IOException e) {
                    Log.e(TAG, "could not play local file", e);
                }
            }
        }
    }
}
