package de.hr.hrradio.commons.tracking;

/**
 * The area of the app a tracked page belongs to.
 */
public enum WandaLevel2 {
    RADIO
}
