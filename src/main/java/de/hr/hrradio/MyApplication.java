package de.hr.hrradio;

import android.app.Application;

import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.tracking.Tracking;

/**
 * Holds what lives as long as the app: the playback controller of the root screen and the tracking.
 */
public class MyApplication extends Application {

    private AudioPlaybackController audioPlaybackController;
    private Tracking tracking;

    @Override
    public void onCreate() {
        super.onCreate();
        tracking = new Tracking(this);
    }

    public AudioPlaybackController getAudioPlaybackController() {
        return audioPlaybackController;
    }

    public void setAudioPlaybackController(AudioPlaybackController audioPlaybackController) {
        this.audioPlaybackController = audioPlaybackController;
    }

    public Tracking getTracking() {
        return tracking;
    }
}
