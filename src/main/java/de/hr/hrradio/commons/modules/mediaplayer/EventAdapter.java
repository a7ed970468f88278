/*
 * Supplies empty bodies for six Player.EventListener callbacks, so a listener can extend it and
 * override only the events it reacts to. Each body written here does nothing, so a callback that
 * is not overridden is ignored.
 */
package de.hr.hrradio.commons.modules.mediaplayer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class EventAdapter implements Player.EventListener {

    @Override
    public void onLoadingChanged(final boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(final PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(final ExoPlaybackException error) {

    }

    /**
     * Left empty, so a subclass that only tracks play state can override just this one method.
     */
    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {

    }

    @Override
    public void onRepeatModeChanged(final int repeatMode) {

    }

    @Override
    public void onTracksChanged(final TrackGroupArray trackGroups, final TrackSelectionArray trackSelections) {

    }

}
