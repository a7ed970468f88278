package de.hr.hrradio.radio.timeline.model

/**
 * The notice that this app comes to its end, shown at the top of the timeline.
 */
data class EndOfLifeInfo(val message: String)
