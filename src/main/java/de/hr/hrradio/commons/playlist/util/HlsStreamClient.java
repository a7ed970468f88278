/*
 * Measures how far an HLS live stream lags behind the current clock, in two ways.
 * getTechnicalDelayMs reads the master playlist, takes the first variant URL that follows an
 * EXT-X-STREAM-INF tag, then reads that media playlist and subtracts both its newest program date
 * time and the file's age on the server from the current time. meassureDelay instead prepares an
 * ExoPlayer without playing it, computes the delay on the first timeline change, reports it
 * through MeassurementListener and releases the player. Both HTTP reads close their stream and
 * connection in finally blocks.
 */
package de.hr.hrradio.commons.playlist.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import de.hr.appcommonslibrary.networking.service.HttpException;
import de.hr.appcommonslibrary.networking.service.HttpUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class HlsStreamClient {
    private final static String LOG_TAG = "HlsStreamClient";

    /**
     * Parses the text after the program-date-time tag; the pattern needs milliseconds and a time
     * zone, and text that doesn't match makes parse throw ParseException.
     */
    private final static DateFormat FERNCAST_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.GERMANY);
    private final static String HLS_MEDIA_STREAM_INF = "#EXT-X-STREAM-INF:";
    private final static String HLS_PROGRAM_DATE_TIME = "#EXT-X-PROGRAM-DATE-TIME:";

    /**
     * This is always true, so getMediaPlaylistUrls stops after the first variant and only one
     * media playlist is ever measured.
     */
    private final boolean firstListOnly = true;
    /**
     * Replaced by a new list on each getTechnicalDelayMs call.
     */
    private List<String> mediaPlaylistUrls = new ArrayList<>();
    private String url;
    private Player.EventListener meassureListener;
    private ExoPlayer meassurePlayer;

    public HlsStreamClient(String url) throws IOException {
        // Util.inferContentType judges by the URL's file extension, so a path ending in .m3u8
        // passes, and anything else is rejected before any network access.
        if (C.TYPE_HLS != Util.inferContentType(Uri.parse(url))) {
            throw new IOException("abgelehnt, weil kein HLS: " + url);
        }
        this.url = url;
    }

    /**
     * Returns as soon as prepare has been called; the result arrives later through the listener.
     */
    public synchronized void meassureDelay(Context context, final MeassurementListener meassurement) {
        // Each call keeps its own player, so a later call can't take the fields from an earlier
        // measurement that is still running.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(0,0,0,0).createDefaultLoadControl();
        // With all buffer durations at zero the player keeps as little media as it can, since only
        // the manifest and timeline are needed here.
        final ExoPlayer player = ExoPlayerFactory.newSimpleInstance(context, new DefaultRenderersFactory(context),
                new DefaultTrackSelector(), loadControl);
        meassurePlayer = player;
        meassureListener = new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Object currentManifest = player.getCurrentManifest();
                if (null != currentManifest && currentManifest instanceof HlsManifest) {
                    HlsManifest hlsManifest = (HlsManifest) currentManifest;
                    if (null != hlsManifest.mediaPlaylist) {
                        // startTimeUs is in microseconds, so it is divided by 1000 before the
                        // position in ms is added; for example, 5 000 000 000 µs plus a position
                        // of 0 gives 5 000 000 ms, and a clock of 5 030 000 ms then yields a delay
                        // of 30 000 ms.
                        Date timeInStream = new Date(hlsManifest.mediaPlaylist.startTimeUs / 1000 + player.getCurrentPosition());
                        Log.d(LOG_TAG,"Uhrzeit im Stream ist " + timeInStream);

                        Long meassuredDelayMs = System.currentTimeMillis() - timeInStream.getTime();
                        meassurement.meassuredStreamDelayMs(meassuredDelayMs);
                    }
                }
                // The listener removes itself on the first timeline change, so each call reports
                // at most once. If that first manifest has no media playlist, the caller is never
                // notified. The player is then released.
                player.removeListener(this);
                player.release();
                meassurePlayer = null;
            }
        };

        player.addListener(meassureListener);
        // Without playback nothing is rendered, but prepare still loads the playlist and fires the
        // timeline change.
        player.setPlayWhenReady(false);

        HlsExtractorFactory hlsExtractorFactory = HlsExtractorFactory.DEFAULT;
        HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(new DefaultDataSourceFactory(context, "HlsStreamClient"))
                .setExtractorFactory(hlsExtractorFactory);
        HlsMediaSource mediaSource = mediaSourceFactory.createMediaSource(Uri.parse(url));

        player.prepare(mediaSource);
    }

    /**
     * Returns the delay of the last measured URL, which here is the only one, or null if the
     * master playlist has no stream tag; read errors from the master playlist propagate, while
     * errors on the media playlist turn into 0.
     */
    public Long getTechnicalDelayMs() throws IOException {
        Long naturalDelayMs = null;

        mediaPlaylistUrls = getMediaPlaylistUrls(url);
        for (String mediaPlaylistUrl : mediaPlaylistUrls) {
            naturalDelayMs = getNaturalDelayMs(mediaPlaylistUrl);
            Log.d(LOG_TAG, mediaPlaylistUrl + " technischer Versatz: " + naturalDelayMs);
        }
        return naturalDelayMs;
    }

    private List<String> getMediaPlaylistUrls(String path) throws IOException {
        List<String> mediaPlaylistUrls = new ArrayList<>();


            String content = get(path);

            // convertStreamToString ends every line with a newline, so splitting on newline gives
            // back the original lines.
            List<String> lines = Arrays.asList(content.split("\n"));
            ListIterator<String> listIt = lines.listIterator();
            while (listIt.hasNext()) {
                String line = listIt.next();
                if (line.startsWith(HLS_MEDIA_STREAM_INF)) {
                    // The variant URI is the line directly after its tag.
                    line = listIt.next();
                    // Absolute URIs, http or https, are kept as they are.
                    if (line.startsWith("http")) {
                    } else {
                        // A relative URI is resolved against the master path up to and including
                        // its last slash; for example, /live/master.m3u8 with low/index.m3u8 gives
                        // /live/low/index.m3u8.
                        line = path.substring(0, path.lastIndexOf("/") + 1) + line;
                    }
                    mediaPlaylistUrls.add(line);
                    if (firstListOnly) {
                        break;
                    }
                }
            }

        return mediaPlaylistUrls;
    }

    /**
     * Every exception is caught and yields 0, so a result of 0 covers both a failed measurement
     * and a zero delay.
     */
    private long getNaturalDelayMs(String mediaPlaylistUrl) {
        long delayMs = 0;
        HttpURLConnection connection = null;
        String content = null;
        InputStream instream = null;
        try {
            connection = HttpUtil.createHttpURLConnection(mediaPlaylistUrl, "GET");
            connection.connect();
            instream = connection.getInputStream();
            if (connection.getResponseCode() >= 400) {
                throw new HttpException("HTTP error", connection.getResponseCode());
            }

            content = convertStreamToString(instream);
            Date streamTime = getProgramDateTime(content);
            long fileCreated = connection.getHeaderFieldDate("Last-Modified", 0);
            // A missing header reads as 0 and then gives an age of 0.
            long responseDate = connection.getHeaderFieldDate("Date", 0);
            // The age is the time the playlist had already spent on the server: Last-Modified at
            // 10:00:00 and Date at 10:00:04 give 4000 ms.
            long ageMs = fileCreated == 0 || responseDate == 0 ? 0 : responseDate - fileCreated;
            Log.i(LOG_TAG, "Stream-Zeit " + streamTime + " bei Dateialter " + ageMs + " ms");

            // With the clock 30 000 ms past the stream time and an age of 4000 ms, the delay is 26
            // 000 ms; a playlist with no date tag gives a null streamTime, whose exception the
            // catch below turns into 0.
            delayMs = System.currentTimeMillis() - streamTime.getTime() - ageMs;
            Log.i(LOG_TAG, "Livestream-Versatz " + delayMs + " ms zu Programm-Zeit für " + url);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Berechnung des Livestream-Versatzes gescheitert", e);
            delayMs = 0;
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return delayMs;
    }

    private Date getProgramDateTime(String content) throws ParseException {
        Date hlsDateTime = null;
        List<String> lines = Arrays.asList(content.split("\n"));
        // The iterator starts at the end, so the last tag, the newest segment's time, is the one
        // used; the result is null if no line carries the tag.
        ListIterator<String> listIt = lines.listIterator(lines.size());
        while (listIt.hasPrevious()) {
            String line = listIt.previous();
            if (line.startsWith(HLS_PROGRAM_DATE_TIME)) {
                line = line.substring(HLS_PROGRAM_DATE_TIME.length());
                // A ParseException goes up to getNaturalDelayMs, which reports 0.
                hlsDateTime = FERNCAST_FORMAT.parse(line);
                break;
            }
        }
        return hlsDateTime;
    }

    private static String get(String getUrl) throws IOException {
        HttpURLConnection connection = null;
        String content = null;

        InputStream instream = null;
        try {
            connection = HttpUtil.createHttpURLConnection(getUrl, "GET");
            connection.connect();
            instream = connection.getInputStream();
            if (connection.getResponseCode() >= 400) {
                throw new HttpException("HTTP error", connection.getResponseCode());
            }

            content = convertStreamToString(instream);

        } catch (FileNotFoundException e) {
            // HttpURLConnection signals a 404 from getInputStream as FileNotFoundException, so it
            // is mapped back to that status; every other failure, including the HttpException
            // thrown just above, is wrapped again below.
            throw new HttpException(e, HttpURLConnection.HTTP_NOT_FOUND);
        } catch (Exception e) {
            throw new HttpException(e);
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        return content;
    }

    /**
     * Closes the given stream itself, so the callers' own close in finally runs on a stream that
     * is already closed.
     */
    private static String convertStreamToString(final InputStream is)
            throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                is));
        StringBuilder sb = new StringBuilder();

        try {

            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line ending, and each line gets a newline again, the last one
                // too, so the lines can be split apart later.
                sb.append(line + "\n");
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Called at most once per meassureDelay call, with the delay in milliseconds, and only if the
     * first manifest has a media playlist.
     */
    public interface MeassurementListener {
        void meassuredStreamDelayMs(Long delayMs);
    }
}
