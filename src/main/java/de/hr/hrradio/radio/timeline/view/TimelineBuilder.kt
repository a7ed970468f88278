/*
 * Turns a station's programs and played tracks into the flat entry list the timeline adapter
 * shows: an optional end-of-life entry first, then, for each live or past program, its program
 * entry followed by that program's tracks. Future programs are left out entirely. Tracks are taken
 * non-future and in descending order, then filtered to the program. A live program that has a song
 * title also gets the next upcoming track placed in front of its tracks.
 */
package de.hr.hrradio.radio.timeline.view

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser
import de.hr.hrradio.base.service.ServiceUrlLoader
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks
import de.hr.hrradio.commons.playlist.entity.Track
import de.hr.hrradio.commons.playlist.util.TrackUtil
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.radio.timeline.model.EndOfLifeInfo
import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper
import de.hr.hrradio.radio.timeline.util.RadioProgramUtil

class TimelineBuilder {

    fun buildTimeline(
        radioPrograms: List<RadioProgramTeaser>,
        timeGroupedTracks: TimeGroupedTracks?
    ): List<RadioTimelineWrapper> {

        val timeline = mutableListOf<RadioTimelineWrapper>()

        val stationId = RadioStationManager.getInstance().getStationForBuildFlavor().id
        // The entry is added only when the config provides a teaser for the build flavor's
        // station.
        ServiceUrlLoader.URL_CONFIG?.ardOffboarding?.teasers?.getForStation(stationId)?.let {
            timeline.add(RadioTimelineWrapper(EndOfLifeInfo(it)))
        }

        radioPrograms.forEach { radioProgram ->
            if (RadioProgramUtil.isLive(radioProgram) || RadioProgramUtil.isPast(radioProgram)) {
                timeline.add(RadioTimelineWrapper(radioProgram))

                val trackList = buildTracksForProgram(timeGroupedTracks, radioProgram)
                timeline.addAll(trackList)
            }
        }

        return timeline
    }

    private fun buildTracksForProgram(
        timeGroupedTracks: TimeGroupedTracks?,
        radioProgram: RadioProgramTeaser
    ): List<RadioTimelineWrapper> {

        // Without track data each program gets no track rows, but buildTimeline still adds its
        // program entry.
        if (timeGroupedTracks == null) {
            return arrayListOf()
        }

        val tracks = timeGroupedTracks.getNonFutureTracksDesc()
        val filteredTracks: MutableList<Track> = TrackUtil.findTracksForRadioProgram(tracks, radioProgram)

        val adjustedFilteredTracks = TrackUtil.removeNonActiveDummyTracks(filteredTracks)

        if (radioProgram.isLive() && radioProgram.hasSongTitle()) {
            getFirstFutureTrack(timeGroupedTracks)?.let {
                // Index 0 places the upcoming track above the non-future ones.
                adjustedFilteredTracks.add(0, it)
            }
        }

        return convertToRadioTimelineWrappers(adjustedFilteredTracks)
    }

    private fun getFirstFutureTrack(timeGroupedTracks: TimeGroupedTracks): Track? {
        val nextDesc = timeGroupedTracks.getNextDesc()
        val futureWithoutDummiesAndEpgDesc =
            TrackUtil.remove(nextDesc, listOf(Track.Type.DUMMY, Track.Type.EPG))
        if (futureWithoutDummiesAndEpgDesc.isNotEmpty()) {
            // Takes the last element of getNextDesc once DUMMY and EPG tracks are removed; an
            // empty result gives null.
            return futureWithoutDummiesAndEpgDesc[futureWithoutDummiesAndEpgDesc.size - 1]
        }
        return null
    }

    private fun convertToRadioTimelineWrappers(filteredTracks: MutableList<Track>): MutableList<RadioTimelineWrapper> {
        val result = mutableListOf<RadioTimelineWrapper>()
        filteredTracks.forEach { track ->
            result.add(RadioTimelineWrapper(track))
        }
        return result
    }
}
