package de.hr.hrradio.commons.playlist.entity;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import de.hr.hrradio.commons.radiostations.Station;

/**
 * The playlists of all stations, keyed by the station id in lower case ("hr1", "youfm", ...).
 */
public class StationGroupedTracks {

    private final Map<String, TimeGroupedTracks> tracksByStation = new HashMap<>();

    @JsonAnySetter
    public void setForStation(String stationKey, TimeGroupedTracks tracks) {
        tracksByStation.put(stationKey, tracks);
    }

    public TimeGroupedTracks getForStation(Station.StationID stationID) {
        return tracksByStation.get(stationID.name().toLowerCase(Locale.ROOT));
    }
}
