/*
 * Logs player, audio, media source, metadata and loading events to the Android log, and at the
 * same time acts as the player's LoadControl. Each LoadControl method forwards the call to one
 * DefaultLoadControl built in the constructor with custom buffer durations. It logs the call or
 * the delegate's answer and returns that answer unchanged, so buffering behaves as the delegate
 * decides. getLoadControl hands out this object, so the player's buffering calls pass through
 * these wrappers before reaching the delegate. Listener callbacks only format their arguments and
 * pass them to monitor or monitorError; the delegate is the only state kept.
 */
package de.hr.hrradio.commons.modules.mediaplayer.monitor;

import android.util.Log;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;

import java.io.IOException;

/**
 * Listener für das Monitoring, wie ein MediaPlayer gearbeitet hat.
 */
public class PlayerMonitoring
        implements
        Player.EventListener,
        AudioListener,
        MediaSourceEventListener,
        MetadataOutput,
        MediaSource.SourceInfoRefreshListener,
        LoadControl {

    /**
     * Part of every log tag, e.g. "PlayerMonitoring-LOAD shouldStartPlayback", so lines can be
     * filtered by area. LOAD covers the LoadControl wrappers.
     */
    private enum Group {
        EVENT,
        AUDIO,
        LOAD,
        MEDIA_SOURCE,
        METADATA
    }

    /**
     * The delegate that makes all real buffering decisions. It is assigned only in the
     * constructor, and every LoadControl method below forwards to it.
     */
    private DefaultLoadControl loadControl;

    public PlayerMonitoring() {
        // DefaultLoadControl.Builder takes, in milliseconds and in this order, the minimum buffer,
        // the maximum buffer, the buffer needed before playback starts and the buffer needed
        // before playback resumes after a rebuffer. Here these are 15 s, 50 s, 2.5 s and 5 s.
        loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(15000, 50000, 2500, 5000 )
                .createDefaultLoadControl();
    }

    private void monitor(final Group group, final String method) {
        monitor(group, method, null);
    }

    private void monitor(final Group group, final String method, final String information) {
        // A null or blank text is replaced by the method label, so every line has a message. The
        // tag is "PlayerMonitoring-" plus the group and the method label.
        final String info = ((information == null) || (information.trim().isEmpty()) ? method : information);
        final String tag = "PlayerMonitoring-" + group + " " + method;
        Log.i(tag, info);
    }

    private void monitorError(final Group group, final String method, final String errorInformation) {
        // A null or blank error text becomes "kein Fehlertext", and the line is written with
        // Log.e.
        final String info = ((errorInformation == null) || (errorInformation.trim().isEmpty()) ? "kein Fehlertext" : errorInformation);
        final String tag = "PlayerMonitoring-" + group + " " + method;
        Log.e(tag, info);
    }

    /**
     * Aufruf für Player bei Enpfang von ID3 Tag Metadaten des Streams
     */
    @Override
    public void onMetadata(final Metadata metadata) {
        monitor(Group.METADATA, "metadata", metadata.toString());
        // The whole Metadata object is logged first, then each entry on its own line under the
        // label "id3". With zero entries only the first line appears.
        for (int i = 0; i < metadata.length(); i++) {
            final Metadata.Entry element = metadata.get(i);
            monitor(Group.METADATA, "id3", element.toString());
        }
    }

    /**
     * Aufruf für Player bei Veränderung der Mediadaten vom Server
     */
    @Override
    public void onSourceInfoRefreshed(final MediaSource source, final Timeline timeline, final Object manifest) {
        // Only the source's own text is logged; the timeline and manifest are not inspected.
        monitor(Group.MEDIA_SOURCE, "sourceInfoRefreshed", source.toString());
    }

    @Override
    public void onLoadingChanged(final boolean isLoading) {
        final StringBuffer desc = new StringBuffer();
        desc.append("isLoading=").append(isLoading);
        monitor(Group.EVENT, "loadingChanged", desc.toString());


    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        // Each of the four player states is logged as a lower-case word. An unknown value is
        // logged at error level under the label "stateChanged", so it lands under a different tag
        // than the normal "playerStateChanged" lines.
        switch (playbackState) {
            case Player.STATE_IDLE: {
                monitor(Group.EVENT,"playerStateChanged", "idle");
                break;
            }
            case Player.STATE_BUFFERING: {
                monitor(Group.EVENT,"playerStateChanged", "buffering");
                break;
            }
            case Player.STATE_READY: {
                monitor(Group.EVENT,"playerStateChanged", "ready");
                break;
            }
            case Player.STATE_ENDED: {
                monitor(Group.EVENT,"playerStateChanged", "ended");
                break;
            }
            default: {
                monitorError(Group.EVENT, "stateChanged", "Unbelannter Player.STATE_-Enum-Wert " + playbackState);
            }
        }
    }

    @Override
    public void onRepeatModeChanged(final int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(final boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(final ExoPlaybackException error) {
        monitorError(Group.EVENT, "playerError", error.getMessage());
    }

    @Override
    public void onPositionDiscontinuity(final int reason) {
        // Same mapping as in PlayerAnalytics with the cases in another order. The order has no
        // effect, because every case breaks. Unknown values are logged at error level with the raw
        // number.
        switch (reason) {
            case Player.DISCONTINUITY_REASON_AD_INSERTION: {
                monitor(Group.EVENT, "positionDiscontinuity", "DISCONTINUITY_REASON_AD_INSERTION");
                break;
            }
            case Player.DISCONTINUITY_REASON_INTERNAL: {
                monitor(Group.EVENT, "positionDiscontinuity", "DISCONTINUITY_REASON_INTERNAL");
                break;
            }
            case Player.DISCONTINUITY_REASON_PERIOD_TRANSITION: {
                monitor(Group.EVENT, "positionDiscontinuity", "DISCONTINUITY_REASON_PERIOD_TRANSITION");
                break;
            }
            case Player.DISCONTINUITY_REASON_SEEK: {
                monitor(Group.EVENT, "positionDiscontinuity", "DISCONTINUITY_REASON_SEEK");
                break;
            }
            case Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT: {
                monitor(Group.EVENT, "positionDiscontinuity", "DISCONTINUITY_REASON_SEEK_ADJUSTMENT");
                break;
            }
            default: {
                monitorError(Group.EVENT, "positionDiscontinuity", "Unbekannter DISCONTINUITY-Enum-Wert " + reason);
            }
        }
    }

    @Override
    public void onPlaybackParametersChanged(final PlaybackParameters playbackParameters) {
        final StringBuffer desc = new StringBuffer();
        // Example: speed 1.5, pitch 1.0 and skipSilence true give "Speed=1.5,Pitch=1.0,
        // skipSilence".
        desc.append("Speed=").append(playbackParameters.speed);
        desc.append(",Pitch=").append(playbackParameters.pitch);
        desc.append(playbackParameters.skipSilence ? ", " : ", do not ").append("skipSilence");
        monitor(Group.EVENT, "playbackParamsChanged", desc.toString());
    }

    @Override
    public void onTimelineChanged(final Timeline timeline, final Object manifest, final int reason) {
        // not used here
    }

    @Override
    public void onTracksChanged(final TrackGroupArray trackGroups, final TrackSelectionArray trackSelections) {
        // not used here
    }


    @Override
    public void onSeekProcessed() {
        monitor(Group.EVENT, "seekProcecessed");
    }

    @Override
    public void onAudioSessionId(final int audioSessionId) {
        final StringBuffer desc = new StringBuffer();
        desc.append(String.valueOf(audioSessionId));

        monitor(Group.AUDIO, "audioSessionId", desc.toString());
    }

    @Override
    public void onAudioAttributesChanged(final AudioAttributes audioAttributes) {
        final StringBuffer desc = new StringBuffer();
        desc.append(audioAttributes.toString());
        monitor(Group.AUDIO, "audioAttributesChanged", desc.toString());

    }

    @Override
    public void onVolumeChanged(final float volume) {
        final StringBuffer desc = new StringBuffer();
        // "%.3f" rounds to three decimals and uses the default locale. So 0.5 appears as "0.500",
        // or as "0,500" under a German locale.
        desc.append(String.format("%.3f", volume));
        monitor(Group.AUDIO, "volumeChanged", desc.toString());
    }


    @Override
    public void onPrepared() {
        // Each lifecycle call is logged and then forwarded unchanged, so the delegate sees the
        // same sequence of prepare, stop and release that the player sends.
        monitor(Group.LOAD,"prepared");
        loadControl.onPrepared();
    }

    @Override
    public void onStopped() {
        monitor(Group.LOAD,"stopped");
        loadControl.onStopped();
    }

    @Override
    public void onReleased() {
        monitor(Group.LOAD,"released");
        loadControl.onReleased();
    }

    @Override
    public void onTracksSelected(final Renderer[] renderers, final TrackGroupArray trackGroups, final TrackSelectionArray trackSelections) {
        // The log line holds the result of describeContents() on the group array and the number of
        // slots in the selection array. The delegate then gets the original arguments, which
        // DefaultLoadControl uses to set its target buffer size.
        final int trackDesc = trackGroups.describeContents();
        final TrackSelection[] all = trackSelections.getAll();
        final String desc = "TrackDescription " + trackDesc + ", selected " + all.length;
        monitor(Group.LOAD,"tracksSelected", desc);
        loadControl.onTracksSelected(renderers, trackGroups, trackSelections);
    }

    @Override
    public Allocator getAllocator() {
        // The delegate's own allocator is returned, so media buffers come from its pool. The two
        // statistics are read only for the log line, and each call to this method writes a new
        // line.
        final Allocator result = loadControl.getAllocator();

        int individualAllocationLength = result.getIndividualAllocationLength();
        int totalBytesAllocated = result.getTotalBytesAllocated();

        final StringBuffer desc = new StringBuffer();
        desc.append("individualAllocationLength=").append(individualAllocationLength);
        desc.append(",totalBytesAllocated=").append(totalBytesAllocated);

        monitor(Group.LOAD, "getAllocator", desc.toString());

        return result;
    }

    @Override
    public long getBackBufferDurationUs() {
        // The delegate's value is returned unchanged and logged as a plain number of microseconds.
        long result = loadControl.getBackBufferDurationUs();
        monitor(Group.LOAD,"getBackBufferDurationUs", String.valueOf(result));
        return result;
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        boolean result = loadControl.retainBackBufferFromKeyframe();
        monitor(Group.LOAD,"retainBackBufferFromKeyframe", String.valueOf(result));
        return result;
    }

    @Override
    public boolean shouldContinueLoading(final long bufferedDurationUs, final float playbackSpeed) {
        // Each call writes one info line holding only the true or false answer; the buffered
        // duration passed in does not appear in the text.
        boolean result = loadControl.shouldContinueLoading(bufferedDurationUs, playbackSpeed);
        monitor(Group.LOAD,"shouldContinueLoading", String.valueOf(result));

        return result;
    }

    @Override
    public boolean shouldStartPlayback(final long bufferedDurationUs, final float playbackSpeed, final boolean rebuffering) {
        // The answer decides when playback begins or resumes. With the builder settings above, the
        // delegate waits for about 2.5 s of buffer at start and 5 s when rebuffering is true.
        boolean result = loadControl.shouldStartPlayback(bufferedDurationUs, playbackSpeed, rebuffering);
        monitor(Group.LOAD,"shouldStartPlayback", String.valueOf(result));
        return result;
    }

        /**
         * Only the period uid is written, under the label "Uuid". Loads of a manifest or playlist
         * have no period and write null.
         */
        private String toString(final MediaSource.MediaPeriodId mediaPeriodId) {
        final StringBuffer desc = new StringBuffer();
        desc.append("MediaPeriod[");
        desc.append("Uuid=").append(mediaPeriodId == null ? null : mediaPeriodId.periodUid);
        desc.append("]");
        return desc.toString();
    }

    /**
     * Same format as in PlayerAnalytics. The short names LoadEventInfo and MediaLoadData resolve
     * to MediaSourceEventListener's nested classes, because this class implements that interface.
     */
    private String toString(final LoadEventInfo loadEventInfo) {
        final StringBuffer desc = new StringBuffer();
        desc.append("LoadEventInfo[");
        desc.append("Uri=").append(loadEventInfo.uri);
        desc.append(",BytesLoaded=").append(loadEventInfo.bytesLoaded);
        desc.append(",elapsedRealtimeMs=").append(loadEventInfo.elapsedRealtimeMs);
        desc.append(",loadDurationMs=").append(loadEventInfo.loadDurationMs);
        desc.append("]");
        return desc.toString();
    }

    private String toString(final MediaLoadData mediaLoadData) {
        final StringBuffer desc = new StringBuffer();
        desc.append("MediaLoadData[");
        desc.append("mediaStartTimeMs=").append(mediaLoadData.mediaStartTimeMs);
        desc.append(",mediaEndTimeMs=").append(mediaLoadData.mediaEndTimeMs);
        desc.append("]");
        return desc.toString();
    }

    @Override
    public void onMediaPeriodCreated(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId) {
        // Only the period's uid goes into the message; the window index is not logged.
        monitor(Group.MEDIA_SOURCE, "mediaPeriodCreated", toString(mediaPeriodId));
    }

    @Override
    public void onMediaPeriodReleased(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId) {
        monitor(Group.MEDIA_SOURCE, "mediaPeriodRelease", toString(mediaPeriodId));
    }

    /*
     * Called when a load begins.
     */
    @Override
    public void onLoadStarted(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
        final StringBuffer desc = new StringBuffer();
        // Three blocks are joined with no separator, e.g.
        // "MediaPeriod[Uuid=…]LoadEventInfo[…]MediaLoadData[…]". A null period id writes
        // "Uuid=null" rather than throwing.
        desc.append(toString(mediaPeriodId));
        desc.append(toString(loadEventInfo));
        desc.append(toString(mediaLoadData));
        monitor(Group.MEDIA_SOURCE,"loadStarted", desc.toString());
    }

    /*
     * Called when a load ends.
     */
    @Override
    public void onLoadCompleted(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
        final StringBuffer desc = new StringBuffer();
        desc.append(toString(mediaPeriodId));
        desc.append(toString(loadEventInfo));
        desc.append(toString(mediaLoadData));
        monitor(Group.MEDIA_SOURCE,"loadCompleted", desc.toString());
    }

    /*
     * Called when a load is canceled.
     */
    @Override
    public void onLoadCanceled(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
        final StringBuffer desc = new StringBuffer();
        desc.append(toString(mediaPeriodId));
        desc.append(toString(loadEventInfo));
        desc.append(toString(mediaLoadData));
        monitor(Group.MEDIA_SOURCE,"loadCanceled", desc.toString());
    }

    @Override
    public void onLoadError(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData, final IOException error, final boolean wasCanceled) {
        final StringBuffer desc = new StringBuffer();
        desc.append(toString(mediaPeriodId));
        desc.append(toString(loadEventInfo));
        desc.append(toString(mediaLoadData));
        // Same three blocks as the other load callbacks, but written at error level.
        monitorError(Group.MEDIA_SOURCE,"loadError", desc.toString());
    }

    @Override
    public void onReadingStarted(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId) {
        monitor(Group.MEDIA_SOURCE,"readingStarted", toString(mediaPeriodId));
    }

    @Override
    public void onUpstreamDiscarded(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId, final MediaLoadData mediaLoadData) {
        // Only the time range is logged; unlike the load callbacks, the period id is left out.
        monitor(Group.MEDIA_SOURCE,"upstreamDiscarded", toString(mediaLoadData));
    }

    @Override
    public void onDownstreamFormatChanged(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId, final MediaLoadData mediaLoadData) {
        monitor(Group.MEDIA_SOURCE,"downstreamFormatChanged", toString(mediaLoadData));
    }

    /**
     * Returns the {@link LoadControl} of this listener.
     */
    public LoadControl getLoadControl() {
        // Returning this rather than the delegate routes every LoadControl call through the
        // logging wrappers above. The player therefore never talks to the DefaultLoadControl
        // directly.
        return this;
    }
}
