/*
 * Wraps the player device and answers whether audio is running, counting buffering and playing as
 * running and every other state as not running.
 */
package de.hr.hrradio.commons.audiostreaming;

import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;

/**
 * Tells the screens whether audio is running.
 */
public class AudioServiceUiConnector {

    private final PlayerDevice playerDevice;

    public AudioServiceUiConnector(PlayerDevice playerDevice) {
        this.playerDevice = playerDevice;
    }

    public boolean isRunning() {
        return playerDevice.getState() == PlayerDevice.State.BUFFERING || playerDevice.getState() == PlayerDevice.State.PLAYING;
    }
}
