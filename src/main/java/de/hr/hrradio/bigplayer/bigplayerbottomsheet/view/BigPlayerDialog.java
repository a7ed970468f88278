/*
 * Shows a bottom sheet for the selected station, with play-live and stop buttons wired to the
 * shared AudioPlaybackController. It registers a listener with the controller and redraws its
 * state text and button enablement on each player state change. The station logo and name are read
 * again each time the dialog starts.
 */
package de.hr.hrradio.bigplayer.bigplayerbottomsheet.view;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController;
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.programdial.view.ProgramDial;

/**
 * The big player: the selected station, what it plays, and buttons to play it live and to stop.
 */
public class BigPlayerDialog extends BottomSheetDialog {

    private final AudioPlaybackController audioPlaybackController;
    private final ImageView logo;
    private final TextView station;
    private final TextView state;

    public BigPlayerDialog(Activity activity, AudioPlaybackController audioPlaybackController, boolean adjustLandscape) {
        super(activity);
        this.audioPlaybackController = audioPlaybackController;
        setContentView(R.layout.view_big_player);
        logo = findViewById(R.id.bigPlayerLogo);
        station = findViewById(R.id.bigPlayerStation);
        state = findViewById(R.id.bigPlayerState);
        // Play always starts the live stream, never a track offset.
        findViewById(R.id.bigPlayerPlay).setOnClickListener(v -> audioPlaybackController.playLive());
        findViewById(R.id.bigPlayerStop).setOnClickListener(v -> audioPlaybackController.stop());
        if (adjustLandscape) {
            // In landscape the sheet would show only its top: it opens fully instead.
            getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            getBehavior().setSkipCollapsed(true);
        }
        // Only state changes are handled here; track and back-to-live events keep the interface's
        // empty defaults.
        audioPlaybackController.addListener(new AudioPlaybackController.AudioPlaybackListener() {
            @Override
            public void onPlayerStateChanged(PlayerDevice.State playerState, long timeOffsetToLive, boolean isLive, @Nullable Integer sleepTimeSeconds) {
                bindPlayerState(playerState, isLive);
            }
        });
        // Until the first event arrives, shows the text for a stopped live player, while the
        // buttons already follow the controller's actual running state.
        bindPlayerState(PlayerDevice.State.STOPPED, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on every start, so reopening the dialog after another station was selected shows
        // the new station.
        Station selectedStation = RadioStationManager.getInstance().getSelectedStation();
        logo.setImageResource(selectedStation.getLogo());
        station.setText(selectedStation.getName());
    }

    private void bindPlayerState(PlayerDevice.State playerState, boolean isLive) {
        // Enablement comes from the connector, which counts buffering and playing as running:
        // while running only stop is enabled, otherwise only play.
        boolean running = audioPlaybackController.getAudioServiceUiConnector().isRunning();
        state.setText(ProgramDial.playerStateText(playerState, isLive));
        findViewById(R.id.bigPlayerPlay).setEnabled(!running);
        findViewById(R.id.bigPlayerStop).setEnabled(running);
    }
}
