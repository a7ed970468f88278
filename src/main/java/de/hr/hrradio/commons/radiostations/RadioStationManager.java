/*
 * Holds the fixed list of stations and the selected one, starting from the station named by the
 * build flavour. Changes go out to registered listeners through setSelectedStation, and every
 * lookup by StationID indexes the list by ordinal.
 */
package de.hr.hrradio.commons.radiostations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import de.hr.hrradio.BuildConfig;
import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station.StationID;

/**
 * Knows the stations and which one the user listens to; at first that is the station of the build
 * flavour. Listeners hear of every change, and of the current station as soon as they are added.
 */
public class RadioStationManager {

    public interface RadioStationChangeListener {
        void onStationChange(Station selectedStation);
    }

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static RadioStationManager instance;

    /**
     * The order must match StationID's declaration order, because getStation indexes this list by
     * ordinal; for example, HRINFO has ordinal 4 and gets the fifth entry.
     */
    private final List<Station> stations = Collections.unmodifiableList(Arrays.asList(
            new Station(StationID.HR1, "hr1", R.color.hr1, R.drawable.logo_hr1),
            new Station(StationID.HR2, "hr2", R.color.hr2, R.drawable.logo_hr2),
            new Station(StationID.HR3, "hr3", R.color.hr3, R.drawable.logo_hr3),
            new Station(StationID.HR4, "hr4", R.color.hr4, R.drawable.logo_hr4),
            new Station(StationID.HRINFO, "hr-iNFO", R.color.hrinfo, R.drawable.logo_hrinfo),
            new Station(StationID.YOUFM, "YOU FM", R.color.youfm, R.drawable.logo_youfm)));
    private final List<RadioStationChangeListener> listeners = new ArrayList<>();
    /**
     * Field initialisers run in declaration order, so this has to stay below stations; placed
     * above it, getStation would read a null list.
     */
    private Station selectedStation = getStationForBuildFlavor();

    /**
     * Synchronized so that concurrent first calls create only one instance; the other methods are
     * not synchronized.
     */
    public static synchronized RadioStationManager getInstance() {
        if (instance == null) {
            instance = new RadioStationManager();
        }
        return instance;
    }

    public List<Station> getStations() {
        return stations;
    }

    public Station getStation(StationID id) {
        return stations.get(id.ordinal());
    }

    public Station getStationForBuildFlavor() {
        // The flavour upper-cased in the root locale must equal a StationID name, so "youfm"
        // becomes YOUFM; any other flavour makes valueOf throw IllegalArgumentException.
        return getStation(StationID.valueOf(BuildConfig.FLAVOR.toUpperCase(Locale.ROOT)));
    }

    public Station getSelectedStation() {
        return selectedStation;
    }

    public int getSelectedStationLinkColorResId() {
        return selectedStation.getLinkColor();
    }

    public void setSelectedStation(Station station) {
        selectedStation = station;
        // Iterating a copy lets a listener add or remove listeners during its callback without a
        // ConcurrentModificationException.
        for (RadioStationChangeListener listener : new ArrayList<>(listeners)) {
            listener.onStationChange(station);
        }
    }

    public void addRadioStationChangeListener(RadioStationChangeListener listener) {
        // Adding the same listener twice registers it twice, and each remove call drops only one
        // registration.
        listeners.add(listener);
        listener.onStationChange(selectedStation);
    }

    public void removeRadioStationListener(RadioStationChangeListener listener) {
        listeners.remove(listener);
    }
}
