/*
 * Wraps one MediaPlayer at a time and reports its lifecycle to a single Listener. play releases
 * any previous player, builds a new one and reports BUFFERING while it prepares asynchronously,
 * then PLAYING once it is prepared. Completion, an error or a failed setup all go through release,
 * which ends in ENDING, while stop ends in STOPPED; both clear the player first.
 */
package de.hr.hrradio.commons.audiostreaming.service;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * Plays a stream through android.media.MediaPlayer. A stream played with an offset to live starts
 * that far before the live edge of the stream's window.
 */
public class PlayerDevice {

    public enum State {
        BUFFERING, PLAYING, STOPPED, ENDING
    }

    public interface Listener {
        void onStateChanged(State state);
    }

    private final Listener listener;
    private MediaPlayer mediaPlayer;
    private State state = State.STOPPED;

    public PlayerDevice(Listener listener) {
        this.listener = listener;
    }

    public State getState() {
        return state;
    }

    public void play(String url, long offsetToLiveMillis) {
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        // The field is set before the listeners are attached, so a callback's release finds and
        // frees this very player.
        mediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnPreparedListener(preparedPlayer -> {
            if (offsetToLiveMillis > 0 && preparedPlayer.getDuration() > 0) {
                // Seeks back from the end of the prepared duration: a duration of 3,600,000 ms and
                // an offset of 600,000 ms seek to 3,000,000, and an offset longer than the
                // duration clamps to 0. Without a positive duration, no seek is made.
                preparedPlayer.seekTo((int) Math.max(0, preparedPlayer.getDuration() - offsetToLiveMillis));
            }
            preparedPlayer.start();
            setState(State.PLAYING);
        });
        player.setOnCompletionListener(completedPlayer -> release());
        player.setOnErrorListener((failedPlayer, what, extra) -> {
            release();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and release runs only once.
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
            setState(State.BUFFERING);
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    public void stop() {
        releasePlayer();
        setState(State.STOPPED);
    }

    /**
     * Gives up the player, as when the stream ended or failed.
     */
    public void release() {
        releasePlayer();
        setState(State.ENDING);
    }

    /**
     * Nulling the field lets stop, release and the next play follow one another without releasing
     * the same player twice.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(State state) {
        this.state = state;
        listener.onStateChanged(state);
    }
}
