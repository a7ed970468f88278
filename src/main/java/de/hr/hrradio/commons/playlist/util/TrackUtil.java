package de.hr.hrradio.commons.playlist.util;

import java.util.ArrayList;
import java.util.List;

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
        List<Track> result = new ArrayList<>();
        for (Track track : tracks) {
            long start = track.getStart().getTime();
            if (start >= radioProgram.getStart().getTime() && start < radioProgram.getEnd().getTime()) {
                result.add(track);
            }
        }
        return result;
    }

    /**
     * Drops the dummy tracks, unless one is the active track.
     */
    public static List<Track> removeNonActiveDummyTracks(List<Track> tracks) {
        List<Track> result = new ArrayList<>();
        for (Track track : tracks) {
            if (track.getType() != Track.Type.DUMMY || track.isActive()) {
                result.add(track);
            }
        }
        return result;
    }

    public static List<Track> remove(List<Track> tracks, List<Track.Type> types) {
        List<Track> result = new ArrayList<>();
        for (Track track : tracks) {
            if (!types.contains(track.getType())) {
                result.add(track);
            }
        }
        return result;
    }
}
