/*
 * Starts playback through a PlayerDevice with the selected station's stream URL from the loaded
 * service config. It records the offset to live and the live flag, which go with each state change
 * forwarded to listeners. connect starts a playlist load that, while still connected, stores the
 * result, tells the listeners and schedules the next load 30 seconds later on the main thread;
 * disconnect ends this loop. jumpToTrack can only find tracks in the playlist loaded this way.
 */
package de.hr.hrradio.commons.audiostreaming.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.hr.hrradio.base.service.ServiceUrlConfig;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.audiostreaming.AudioServiceUiConnector;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks;
import de.hr.hrradio.commons.playlist.entity.Track;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

/**
 * Plays the selected station live or from the start of one of its tracks, and, while connected,
 * polls the playlist and tells its listeners about it.
 */
public class AudioPlaybackController {

    /**
     * Each event is ignored unless the listener overrides it.
     */
    public interface AudioPlaybackListener {
        default void onPlayerStateChanged(PlayerDevice.State playerState, long timeOffsetToLive, boolean isLive, @Nullable Integer sleepTimeSeconds) {
        }

        default void onTracksChanged(StationGroupedTracks stationGroupedTracks) {
        }

        default void backToLive() {
        }
    }

    static final long POLL_INTERVAL_MILLIS = 30_000;

    /**
     * Copy-on-write lets a listener add or remove listeners during dispatch without disturbing the
     * loop over the current snapshot.
     */
    private final List<AudioPlaybackListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * onPlayerStateChanged of this controller is handed to the device as its state callback.
     */
    private final PlayerDevice playerDevice = new PlayerDevice(this::onPlayerStateChanged);
    private final AudioServiceUiConnector audioServiceUiConnector = new AudioServiceUiConnector(playerDevice);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in one field, so removeCallbacks finds the same Runnable that postDelayed scheduled.
     */
    private final Runnable poll = this::loadTracks;

    private boolean connected;
    private StationGroupedTracks stationGroupedTracks;
    private long timeOffsetToLive;
    /**
     * Starts as live with zero offset until the first play call sets both.
     */
    private boolean isLive = true;

    public AudioPlaybackController(Context context) {
    }

    public AudioServiceUiConnector getAudioServiceUiConnector() {
        return audioServiceUiConnector;
    }

    /**
     * The playlist loaded last, or null before the first load.
     */
    @Nullable
    public StationGroupedTracks getStationGroupedTracks() {
        return stationGroupedTracks;
    }

    public void addListener(AudioPlaybackListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AudioPlaybackListener listener) {
        listeners.remove(listener);
    }

    public void connect() {
        // Repeated connect calls don't start a second polling loop.
        if (!connected) {
            connected = true;
            loadTracks();
        }
    }

    public void disconnect() {
        // Clearing the flag also makes a load already in flight discard its result and schedule
        // nothing.
        connected = false;
        mainHandler.removeCallbacks(poll);
    }

    public void playLive() {
        // Offset 0 means the live edge; listeners are told to go back to live after playback was
        // requested.
        play(0, true);
        for (AudioPlaybackListener listener : listeners) {
            listener.backToLive();
        }
    }

    /**
     * Plays the selected station from the start of the track, if the last playlist has it.
     */
    public void jumpToTrack(String trackId) {
        Track track = findTrack(trackId);
        if (track != null) {
            // The offset is how long ago the track started, e.g. a start of 1,000,000 ms with now
            // at 1,210,000 ms plays 210,000 ms, or 3.5 minutes, behind live.
            play(System.currentTimeMillis() - track.getStart().getTime(), false);
        }
    }

    public void stop() {
        playerDevice.stop();
    }

    private void play(long offsetToLive, boolean live) {
        Station station = RadioStationManager.getInstance().getSelectedStation();
        // Both values are set before the device is asked to play, so any state change reported
        // from then on carries them.
        timeOffsetToLive = offsetToLive;
        isLive = live;
        // Needs ServiceUrlLoader.URL_CONFIG to be loaded; the stream URL is looked up by the
        // selected station's id.
        playerDevice.play(ServiceUrlLoader.URL_CONFIG.getStreams().getForStation(station.getId()), offsetToLive);
    }

    /**
     * Searches only the selected station's non-future tracks of the last playlist, and returns
     * null when no playlist has loaded, the station has no tracks or no id matches.
     */
    private Track findTrack(String trackId) {
        if (stationGroupedTracks == null) {
            return null;
        }
        TimeGroupedTracks tracks = stationGroupedTracks.getForStation(RadioStationManager.getInstance().getSelectedStation().getId());
        if (tracks == null) {
            return null;
        }
        for (Track track : tracks.getNonFutureTracksDesc()) {
            if (track.getId().equals(trackId)) {
                return track;
            }
        }
        return null;
    }

    private void onPlayerStateChanged(PlayerDevice.State state) {
        for (AudioPlaybackListener listener : listeners) {
            // The sleep time is passed as null from here.
            listener.onPlayerStateChanged(state, timeOffsetToLive, isLive, null);
        }
    }

    private void loadTracks() {
        ServiceUrlConfig config = ServiceUrlLoader.URL_CONFIG;
        // Returns without scheduling a poll, so no loop runs until connect is called after a
        // disconnect.
        if (config == null || config.getPlaylistWS() == null) {
            return;
        }
        ServiceUrlLoader.loadJson(config.getPlaylistWS(), StationGroupedTracks.class, result -> {
            // A result that arrives after disconnect is dropped and schedules nothing, which ends
            // the loop.
            if (!connected) {
                return;
            }
            // A failed load arrives as null, keeps the previous playlist and still schedules the
            // next poll.
            if (result != null) {
                stationGroupedTracks = result;
                for (AudioPlaybackListener listener : listeners) {
                    listener.onTracksChanged(result);
                }
            }
            // Removing any pending poll first keeps at most one poll scheduled at a time.
            mainHandler.removeCallbacks(poll);
            mainHandler.postDelayed(poll, POLL_INTERVAL_MILLIS);
        });
    }
}
