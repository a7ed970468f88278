/*
 * Builds a vertical view with a station list and a mini player that shows the selected station's
 * logo and name and a playback state text. It subscribes to RadioStationManager, which calls
 * bindStation at once and on every change. When a controller is given, it also subscribes to
 * AudioPlaybackController for state text updates. Each station button selects its station and
 * hides the list, the toggle flips the list's visibility, and every open or close goes to the
 * optional ProgramDialListener. releaseRessources unregisters both listeners; until then, the
 * singleton manager holds a reference to this view.
 */
package de.hr.hrradio.programdial.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.button.MaterialButton;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

/**
 * The mini player with the selected station and what it plays, and a list of the stations that
 * opens above it. Picking a station selects it and closes the list.
 */
public class ProgramDial extends LinearLayout {

    public enum State {
        OPEN, CLOSED
    }

    @Nullable
    private final AudioPlaybackController audioPlaybackController;
    private final LinearLayout stationList;
    private final ImageView miniPlayerLogo;
    private final TextView miniPlayerStation;
    private final TextView miniPlayerState;
    private ProgramDialListener programDialListener;

    /**
     * Kept in a field so that releaseRessources removes the same instance that was added; a fresh
     * method reference would be a different object and would not be found by remove.
     */
    private final RadioStationManager.RadioStationChangeListener radioStationChangeListener = this::bindStation;
    private final AudioPlaybackController.AudioPlaybackListener audioPlaybackListener = new AudioPlaybackController.AudioPlaybackListener() {
        @Override
        public void onPlayerStateChanged(PlayerDevice.State playerState, long timeOffsetToLive, boolean isLive, @Nullable Integer sleepTimeSeconds) {
            // Only the player state and the live flag are used; the offset and the sleep timer do
            // not affect the text.
            miniPlayerState.setText(playerStateText(playerState, isLive));
        }
    };

    public ProgramDial(Context context, @Nullable AudioPlaybackController audioPlaybackController) {
        super(context);
        this.audioPlaybackController = audioPlaybackController;
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_program_dial, this);
        stationList = findViewById(R.id.stationList);
        miniPlayerLogo = findViewById(R.id.miniPlayerLogo);
        miniPlayerStation = findViewById(R.id.miniPlayerStation);
        miniPlayerState = findViewById(R.id.miniPlayerState);
        // Starts with the same text that playerStateText gives for a stopped player.
        miniPlayerState.setText(R.string.player_stopped);

        for (Station station : RadioStationManager.getInstance().getStations()) {
            MaterialButton button = new MaterialButton(context);
            button.setText(station.getName());
            button.setTextColor(Color.WHITE);
            // getColor resolves the station's colour resource, and ColorStateList.valueOf applies
            // that one colour to every button state.
            button.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(station.getLinkColor())));
            button.setOnClickListener(v -> {
                // The manager then notifies every listener, including this view's own, which
                // rebinds the mini player to the picked station.
                RadioStationManager.getInstance().setSelectedStation(station);
                setState(State.CLOSED);
            });
            stationList.addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        findViewById(R.id.miniPlayer).setOnClickListener(v -> {
            if (programDialListener != null) {
                programDialListener.miniPlayerClicked();
            }
        });
        // A visible list closes; a list that is gone opens.
        findViewById(R.id.programDialToggle).setOnClickListener(v ->
                setState(stationList.getVisibility() == VISIBLE ? State.CLOSED : State.OPEN));

        // This has to come after the views are looked up, because registering calls bindStation at
        // once and writes to them.
        RadioStationManager.getInstance().addRadioStationChangeListener(radioStationChangeListener);
        if (audioPlaybackController != null) {
            audioPlaybackController.addListener(audioPlaybackListener);
        }
    }

    /**
     * What a player shows for the state: live, time-shifted or stopped.
     */
    @StringRes
    public static int playerStateText(PlayerDevice.State playerState, boolean isLive) {
        // BUFFERING counts as playing, so the live or time-shift text already shows while the
        // stream loads; STOPPED and ENDING both give the stopped text.
        if (playerState == PlayerDevice.State.BUFFERING || playerState == PlayerDevice.State.PLAYING) {
            return isLive ? R.string.player_live : R.string.player_timeshift;
        }
        return R.string.player_stopped;
    }

    public void setProgramDialListener(ProgramDialListener programDialListener) {
        this.programDialListener = programDialListener;
    }

    /**
     * Undoes the constructor's registrations; nulling the dial listener keeps later clicks and
     * toggles from reaching it.
     */
    public void releaseRessources() {
        RadioStationManager.getInstance().removeRadioStationListener(radioStationChangeListener);
        if (audioPlaybackController != null) {
            audioPlaybackController.removeListener(audioPlaybackListener);
        }
        programDialListener = null;
    }

    private void bindStation(Station station) {
        miniPlayerLogo.setImageResource(station.getLogo());
        miniPlayerStation.setText(station.getName());
    }

    /**
     * Setting the same state again still notifies the listener.
     */
    private void setState(State state) {
        stationList.setVisibility(state == State.OPEN ? VISIBLE : GONE);
        if (programDialListener != null) {
            programDialListener.dialStateChanged(state);
        }
    }
}
