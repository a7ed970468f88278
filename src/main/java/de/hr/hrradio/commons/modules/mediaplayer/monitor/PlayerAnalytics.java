/*
 * Logs ExoPlayer analytics callbacks to the Android log, one line per event, without changing
 * playback. Each callback turns its arguments into a short text and passes it, with a Group and a
 * method label, to monitor or monitorError. Those two build the log tag and choose info or error
 * level. The toString helpers format load, media time range and decoder counter objects, so a
 * callback can join several of them into one message. The class keeps no state, so its callbacks
 * may arrive in any order; several callbacks have empty bodies and log nothing.
 */
package de.hr.hrradio.commons.modules.mediaplayer.monitor;

import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

/**
 * Listener für das Monitoring, wie ein MediaPlayer gearbeitet hat.
 */
public class PlayerAnalytics implements AnalyticsListener {

    /**
     * The group name becomes part of the log tag, e.g. "PlayerAnalytics-DECODER decoderEnabled",
     * so lines can be filtered by area. In this class seek start, repeat, shuffle, first frame and
     * DRM events go under ANALYTICS rather than EVENT.
     */
    private enum Group {
        EVENT,
        AUDIO,
        LOAD,
        MEDIA_SOURCE,
        DECODER,
        ANALYTICS
    }

    /**
     * Shortcut for events without detail; passing null makes the method label itself the message
     * text.
     */
    private void monitor(final Group group, final String method) {
        monitor(group, method, null);
    }

    private void monitor(final Group group, final String method, final String information) {
        // A null, empty or whitespace-only text is replaced by the method label, so Log.i never
        // gets an empty message. For example, monitor(Group.ANALYTICS, "seekStarted") logs
        // "seekStarted" under the tag "PlayerAnalytics-ANALYTICS seekStarted".
        final String info = ((information == null) || (information.trim().isEmpty()) ? method : information);
        final String tag = "PlayerAnalytics-" + group + " " + method;
        Log.i(tag, info);
    }

    private void monitorError(final Group group, final String method, final String errorInformation) {
        // Same fallback rule as monitor, but a missing text becomes the fixed phrase "kein
        // Fehlertext" and the line is written at error level.
        final String info = ((errorInformation == null) || (errorInformation.trim().isEmpty()) ? "kein Fehlertext" : errorInformation);
        final String tag = "PlayerAnalytics-" + group + " " + method;
        Log.e(tag, info);
    }

    @Override
    public void onSeekStarted(final EventTime eventTime) {
        // Logged under ANALYTICS, while the matching seekProcessed goes under EVENT, so the two
        // seek lines carry different tag prefixes.
        monitor(Group.ANALYTICS, "seekStarted");
    }

    @Override
    public void onSeekProcessed(final EventTime eventTime) {
        monitor(Group.EVENT, "seekProcessed");
    }

    @Override
    public void onPlaybackParametersChanged(final EventTime eventTime, final PlaybackParameters playbackParameters) {
        final StringBuffer desc = new StringBuffer();
        desc.append("Speed=").append(String.valueOf(playbackParameters.speed));
        desc.append(",Pitch=").append(String.valueOf(playbackParameters.pitch));
        // Example: speed 1.0, pitch 1.0 and skipSilence false give "Speed=1.0,Pitch=1.0, do not
        // skipSilence". With skipSilence true the tail becomes ", skipSilence".
        desc.append(playbackParameters.skipSilence ? ", " : ", do not ").append("skipSilence");
        monitor(Group.EVENT, "playbackParametersChanged", desc.toString());
    }

    @Override
    public void onRepeatModeChanged(final EventTime eventTime, final int repeatMode) {
        // Only the three repeat constants are matched and there is no default branch, so any other
        // value produces no log line at all.
        switch (repeatMode) {
            case Player.REPEAT_MODE_OFF: {
                monitor(Group.ANALYTICS, "repeatModeChanged", "REPEAT_MODE_OFF");
                break;
            }
            case Player.REPEAT_MODE_ONE: {
                monitor(Group.ANALYTICS, "repeatModeChanged", "REPEAT_MODE_ONE");
                break;
            }
            case Player.REPEAT_MODE_ALL: {
                monitor(Group.ANALYTICS, "repeatModeChanged", "REPEAT_MODE_ALL");
                break;
            }
        }
    }

    @Override
    public void onShuffleModeChanged(final EventTime eventTime, final boolean shuffleModeEnabled) {
        monitor(Group.ANALYTICS, "shuffleModeChanged", String.valueOf(shuffleModeEnabled));
    }

    @Override
    public void onLoadingChanged(final EventTime eventTime, final boolean isLoading) {
        final StringBuffer desc = new StringBuffer();
        // The boolean is appended as "true" or "false", giving e.g. "isLoading=true".
        desc.append("isLoading=").append(isLoading);
        monitor(Group.EVENT, "loadingChanged", desc.toString());
    }

    @Override
    public void onPositionDiscontinuity(final EventTime eventTime, final int reason) {
        // Each known reason is logged under its constant name. Any other value falls to the
        // default branch and is logged at error level with the raw number, e.g. 99 gives
        // "Unbekannter DISCONTINUITY-Enum-Wert 99".
        switch (reason) {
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
            case Player.DISCONTINUITY_REASON_AD_INSERTION: {
                monitor(Group.EVENT, "positionDiscontinuity", "DISCONTINUITY_REASON_AD_INSERTION");
                break;
            }
            case Player.DISCONTINUITY_REASON_INTERNAL: {
                monitor(Group.EVENT, "positionDiscontinuity", "DISCONTINUITY_REASON_INTERNAL");
                break;
            }
            default: {
                monitorError(Group.EVENT, "positionDiscontinuity", "Unbekannter DISCONTINUITY-Enum-Wert " + reason);
            }
        }
    }

    @Override
    public void onPlayerError(final EventTime eventTime, final ExoPlaybackException error) {
        // getMessage() can return null for an exception; monitorError then writes "kein
        // Fehlertext" instead.
        monitorError(Group.EVENT, "playerError", error.getMessage());
    }

    @Override
    public void onLoadStarted(final EventTime eventTime, final MediaSourceEventListener.LoadEventInfo loadEventInfo, final MediaSourceEventListener.MediaLoadData mediaLoadData) {
        // The two blocks are appended with no separator, e.g.
        // "LoadEventInfo[Uri=…,BytesLoaded=0,elapsedRealtimeMs=…,loadDurationMs=0]MediaLoadData[mediaStartTimeMs=0,mediaEndTimeMs=10000]".
        // onLoadCompleted, onLoadCanceled and onLoadError build the same text.
        final StringBuffer desc = new StringBuffer();
        desc.append(toString(loadEventInfo));
        desc.append(toString(mediaLoadData));
        monitor(Group.MEDIA_SOURCE, "loadStarted", desc.toString());
    }

    @Override
    public void onLoadCompleted(final EventTime eventTime, final MediaSourceEventListener.LoadEventInfo loadEventInfo, final MediaSourceEventListener.MediaLoadData mediaLoadData) {
        final StringBuffer desc = new StringBuffer();
        desc.append(toString(loadEventInfo));
        desc.append(toString(mediaLoadData));
        monitor(Group.MEDIA_SOURCE, "loadCompleted", desc.toString());
    }

    @Override
    public void onLoadCanceled(final EventTime eventTime, final MediaSourceEventListener.LoadEventInfo loadEventInfo, final MediaSourceEventListener.MediaLoadData mediaLoadData) {
        final StringBuffer desc = new StringBuffer();
        desc.append(toString(loadEventInfo));
        desc.append(toString(mediaLoadData));
        monitor(Group.MEDIA_SOURCE, "loadCanceled", desc.toString());
    }

    /**
     * Formats the URI, the bytes loaded so far, the elapsed realtime at the event and the load
     * duration. The argument has to be non-null, because its fields are read directly.
     */
    private String toString(final MediaSourceEventListener.LoadEventInfo loadEventInfo) {
        final StringBuffer desc = new StringBuffer();
        desc.append("LoadEventInfo[");
        desc.append("Uri=").append(loadEventInfo.uri);
        desc.append(",BytesLoaded=").append(loadEventInfo.bytesLoaded);
        desc.append(",elapsedRealtimeMs=").append(loadEventInfo.elapsedRealtimeMs);
        desc.append(",loadDurationMs=").append(loadEventInfo.loadDurationMs);
        desc.append("]");
        return desc.toString();
    }

    /**
     * Writes only the media start and end times; the other fields of MediaLoadData are left out of
     * the text.
     */
    private String toString(final MediaSourceEventListener.MediaLoadData mediaLoadData) {
        final StringBuffer desc = new StringBuffer();
        desc.append("MediaLoadData[");
        desc.append("mediaStartTimeMs=").append(mediaLoadData.mediaStartTimeMs);
        desc.append(",mediaEndTimeMs=").append(mediaLoadData.mediaEndTimeMs);
        desc.append("]");
        return desc.toString();
    }

    @Override
    public void onLoadError(final EventTime eventTime, final MediaSourceEventListener.LoadEventInfo loadEventInfo, final MediaSourceEventListener.MediaLoadData mediaLoadData, final IOException error, final boolean wasCanceled) {
        final StringBuffer desc = new StringBuffer();
        desc.append(toString(loadEventInfo));
        desc.append(toString(mediaLoadData));
        // Unlike the other load callbacks this goes through monitorError, so the same load
        // description appears at error level.
        monitorError(Group.MEDIA_SOURCE, "loadError", desc.toString());
    }

    @Override
    public void onDownstreamFormatChanged(final EventTime eventTime, final MediaSourceEventListener.MediaLoadData mediaLoadData) {
        final StringBuffer desc = new StringBuffer();
        // Only the time range is logged here, since this callback and onUpstreamDiscarded receive
        // no LoadEventInfo.
        desc.append(toString(mediaLoadData));
        monitor(Group.MEDIA_SOURCE, "downstreamFormatChanged", desc.toString());
    }

    @Override
    public void onUpstreamDiscarded(final EventTime eventTime, final MediaSourceEventListener.MediaLoadData mediaLoadData) {
        final StringBuffer desc = new StringBuffer();
        desc.append(toString(mediaLoadData));
        monitor(Group.MEDIA_SOURCE, "upstreamDiscarded", desc.toString());
    }

    @Override
    public void onMediaPeriodCreated(final EventTime eventTime) {
        monitor(Group.MEDIA_SOURCE, "mediaPeriodCreated");
    }

    @Override
    public void onMediaPeriodReleased(final EventTime eventTime) {
        monitor(Group.MEDIA_SOURCE, "mediaPeriodReleased");
    }

    @Override
    public void onReadingStarted(final EventTime eventTime) {
        monitor(Group.MEDIA_SOURCE, "readingStarted");
    }

    @Override
    public void onBandwidthEstimate(final EventTime eventTime, final int totalLoadTimeMs, final long totalBytesLoaded, final long bitrateEstimate) {

    }

    /**
     * Joins eight counters into one bracketed line. Both decoderEnabled and decoderDisabled use
     * it, so the counts at enable and at disable can be compared side by side.
     */
    private String toString(final DecoderCounters decoderCounters) {
        final StringBuffer desc = new StringBuffer();
        desc.append("DecoderCounters[");
        desc.append("decoderInitCount=").append(decoderCounters.decoderInitCount);
        desc.append(",decoderReleaseCount=").append(decoderCounters.decoderReleaseCount);
        desc.append(",droppedBufferCount=").append(decoderCounters.droppedBufferCount);
        desc.append(",inputBufferCount=").append(decoderCounters.inputBufferCount);
        desc.append(",skippedInputBufferCount=").append(decoderCounters.skippedInputBufferCount);
        desc.append(",droppedToKeyframeCount=").append(decoderCounters.droppedToKeyframeCount);
        desc.append(",renderedOutputBufferCount=").append(decoderCounters.renderedOutputBufferCount);
        desc.append(",skippedOutputBufferCount=").append(decoderCounters.skippedOutputBufferCount);
        desc.append("]");
        return desc.toString();
    }

    @Override
    public void onDecoderEnabled(final EventTime eventTime, final int trackType, final DecoderCounters decoderCounters) {
        final StringBuffer desc = new StringBuffer();
        desc.append(toString(decoderCounters));
        monitor(Group.DECODER, "decoderEnabled", desc.toString());
    }

    @Override
    public void onDecoderInitialized(final EventTime eventTime, final int trackType, final String decoderName, final long initializationDurationMs) {
        final StringBuffer desc = new StringBuffer();
        // Example: a decoder name "X" and 12 ms give "X initialisationDurationMs=12". A null name
        // is appended as the text "null".
        desc.append(decoderName);
        desc.append(" initialisationDurationMs=").append(initializationDurationMs);
        monitor(Group.DECODER, "decoderInitialized", desc.toString());
    }

    @Override
    public void onDecoderInputFormatChanged(final EventTime eventTime, final int trackType, final Format format) {
        final StringBuffer desc = new StringBuffer();
        // The whole description comes from Format's own toString, so the format must not be null.
        desc.append(format.toString());
        monitor(Group.DECODER, "decoderInputFormatChanged", desc.toString());
    }

    @Override
    public void onDecoderDisabled(final EventTime eventTime, final int trackType, final DecoderCounters decoderCounters) {
        final StringBuffer desc = new StringBuffer();
        desc.append(toString(decoderCounters));
        monitor(Group.DECODER, "decoderDisabled", desc.toString());
    }

    @Override
    public void onAudioSessionId(final EventTime eventTime, final int audioSessionId) {
        final StringBuffer desc = new StringBuffer();
        desc.append(String.valueOf(audioSessionId));
        monitor(Group.AUDIO, "audioSessionId", desc.toString());
    }

    @Override
    public void onAudioAttributesChanged(final EventTime eventTime, final AudioAttributes audioAttributes) {
        final StringBuffer desc = new StringBuffer();
        desc.append(audioAttributes.toString());
        monitor(Group.AUDIO, "audioAttributesChanged", desc.toString());
    }

    @Override
    public void onVolumeChanged(final EventTime eventTime, final float volume) {
        final StringBuffer desc = new StringBuffer();
        // Float.toString writes the volume without rounding, e.g. 0.5 becomes "0.5".
        desc.append(Float.toString(volume));
        monitor(Group.AUDIO, "volumeChanged", desc.toString());

    }

    @Override
    public void onAudioUnderrun(final EventTime eventTime, final int bufferSize, final long bufferSizeMs, final long elapsedSinceLastFeedMs) {
        final StringBuffer desc = new StringBuffer();
        // All three values go into one line, e.g.
        // "bufferSize=4096,bufferSizeMs=23,elapsedSinceLastFeedMs=40".
        desc.append("bufferSize=").append(String.valueOf(bufferSize));
        desc.append(",bufferSizeMs=").append(String.valueOf(bufferSizeMs));
        desc.append(",elapsedSinceLastFeedMs=").append(String.valueOf(elapsedSinceLastFeedMs));
        monitor(Group.AUDIO, "audioUnderrun", desc.toString());
    }

    @Override
    public void onRenderedFirstFrame(final EventTime eventTime, final Surface surface) {
        monitor(Group.ANALYTICS, "renderedFirstFrame");
    }



    @Override
    public void onDrmSessionAcquired(final EventTime eventTime) {
        monitor(Group.ANALYTICS, "drmSessionAcquired");
    }

    @Override
    public void onDrmKeysLoaded(final EventTime eventTime) {
        monitor(Group.ANALYTICS, "drmKeysLoaded");
    }

    @Override
    public void onDrmSessionManagerError(final EventTime eventTime, final Exception error) {

    }

    @Override
    public void onDrmKeysRestored(final EventTime eventTime) {
        monitor(Group.ANALYTICS, "drmDrmKeysRestored");
    }

    @Override
    public void onDrmKeysRemoved(final EventTime eventTime) {
        monitor(Group.ANALYTICS, "drmKeysRemoved");
    }

    @Override
    public void onDrmSessionReleased(final EventTime eventTime) {
        monitor(Group.ANALYTICS, "drmSessionReleased");
    }

    @Override
    public void onDroppedVideoFrames(final EventTime eventTime, final int droppedFrames, final long elapsedMs) {

    }

    @Override
    public void onMetadata(final EventTime eventTime, final Metadata metadata) {

    }

    @Override
    public void onSurfaceSizeChanged(final EventTime eventTime, final int width, final int height) {

    }

    @Override
    public void onTimelineChanged(final EventTime eventTime, final int reason) {

    }

    @Override
    public void onTracksChanged(final EventTime eventTime, final TrackGroupArray trackGroups, final TrackSelectionArray trackSelections) {

    }

    @Override
    public void onVideoSizeChanged(final EventTime eventTime, final int width, final int height, final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {

    }

}
