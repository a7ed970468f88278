package de.hr.hrradio.commons.playlist.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser;
import de.hr.hrradio.commons.playlist.entity.Track;

/**
 * Filters of track lists; each returns a new list that the caller may change.
 */
public class TrackUtil {

    /**
     * The tracks that start within the program, from its start up to (not including) its end.
     */
    public static List<Track> findTracksForRadioProgram(List<Track> tracks, RadioProgramTeaser radioProgram) {
        return filter(tracks, track -> track.getStart().getTime() >= radioProgram.getStart().getTime()
                && track.getStart().getTime() < radioProgram.getEnd().getTime());
    }

    /**
     * Drops the dummy tracks, unless one is the active track.
     */
    public static List<Track> removeNonActiveDummyTracks(List<Track> tracks) {
        return filter(tracks, track -> track.getType() != Track.Type.DUMMY || track.isActive());
    }

    public static List<Track> remove(List<Track> tracks, List<Track.Type> types) {
        return filter(tracks, track -> !types.contains(track.getType()));
    }

    private static List<Track> filter(List<Track> tracks, Predicate<Track> keep) {
        List<Track> result = new ArrayList<>();
        for (Track track : tracks) {
            if (keep.test(track)) {
                result.add(track);
            }
        }
        return result;
    }
}
