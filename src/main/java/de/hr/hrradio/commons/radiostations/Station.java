/*
 * Holds the fixed data of one radio station: its StationID, display name, a colour resource used
 * for links and a drawable resource for its logo, all final and set once.
 */
package de.hr.hrradio.commons.radiostations;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

/**
 * One of the radio stations: its id, name, link colour and logo.
 */
public class Station {

    /**
     * RadioStationManager finds stations by this enum's ordinal, so its order is tied to that
     * list.
     */
    public enum StationID {
        HR1, HR2, HR3, HR4, HRINFO, YOUFM
    }

    private final StationID id;
    private final String name;
    @ColorRes
    private final int linkColor;
    @DrawableRes
    private final int logo;

    public Station(StationID id, String name, @ColorRes int linkColor, @DrawableRes int logo) {
        this.id = id;
        this.name = name;
        this.linkColor = linkColor;
        this.logo = logo;
    }

    public StationID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @ColorRes
    public int getLinkColor() {
        return linkColor;
    }

    @DrawableRes
    public int getLogo() {
        return logo;
    }
}
