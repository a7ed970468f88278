package de.hr.hrradio.commons.playlist.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A station's playlist as the feed groups it: the past tracks, the present one and the next ones.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeGroupedTracks {

    private List<Track> past = new ArrayList<>();
    private List<Track> present = new ArrayList<>();
    private List<Track> next = new ArrayList<>();

    /**
     * The present and past tracks, newest first.
     */
    public List<Track> getNonFutureTracksDesc() {
        List<Track> tracks = new ArrayList<>(present);
        tracks.addAll(past);
        return sortDesc(tracks);
    }

    /**
     * The next tracks, newest first, so the one coming up first is the last.
     */
    public List<Track> getNextDesc() {
        return sortDesc(new ArrayList<>(next));
    }

    private static List<Track> sortDesc(List<Track> tracks) {
        tracks.sort(Comparator.comparing(Track::getStart).reversed());
        return tracks;
    }

    public void setPast(List<Track> past) {
        this.past = past;
    }

    public void setPresent(List<Track> present) {
        this.present = present;
    }

    public void setNext(List<Track> next) {
        this.next = next;
    }
}
