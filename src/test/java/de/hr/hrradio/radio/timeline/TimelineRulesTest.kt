/*
 * Tests the timeline rules on plain objects without launching an activity. It covers the rows
 * TimelineBuilder makes from programs and time-grouped tracks, how TimelineAdapter reports a list
 * sync to its observers, and the adapter's view types and track indexes. All fixture times are
 * minutes from one now taken per test instance, so they form one timeline: a past program from -70
 * to -10, a live one from -10 to 50 and a future one from 50 to 110, with tracks inside the past
 * and live ones. ServiceUrlLoader.URL_CONFIG is static, so resetConfig clears it after each test.
 */
package de.hr.hrradio.radio.timeline

import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.ObjectMapper
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser
import de.hr.hrradio.base.service.ServiceUrlConfig
import de.hr.hrradio.base.service.ServiceUrlLoader
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController
import de.hr.hrradio.commons.playlist.entity.TimeGroupedTracks
import de.hr.hrradio.commons.playlist.entity.Track
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.radio.timeline.model.EndOfLifeInfo
import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper
import de.hr.hrradio.radio.timeline.view.TimelineAdapter
import de.hr.hrradio.radio.timeline.view.TimelineAdapter.ViewType
import de.hr.hrradio.radio.timeline.view.TimelineBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TimelineRulesTest {
    private val now = System.currentTimeMillis()
    /**
     * The Long literal keeps the multiplication from overflowing Int; at(-10) is ten minutes ago.
     */
    private fun at(minutes: Int) = Date(now + minutes * 60_000L)

    /**
     * The title defaults to the id, so a second track with the same id but another title counts as
     * the same row with changed content.
     */
    private fun track(id: String, type: Track.Type, from: Int, to: Int, title: String = id) = Track().apply {
        this.id = id; this.title = title; this.type = type; start = at(from); end = at(to)
    }

    private fun program(id: String, from: Int, to: Int, songTitles: Boolean = true) = RadioProgramTeaser().apply {
        this.id = id; title = id; start = at(from); end = at(to); setHasSongTitle(songTitles)
    }

    /**
     * music (-20 to -16) lies in the past program; news (-8 to -5), present (-2 to 2) and upcoming
     * (4 to 8) lie in the live one.
     */
    private val future = program("future", 50, 110)
    private val live = program("live", -10, 50)
    private val past = program("past", -70, -10)
    private val present = track("present", Track.Type.DUMMY, -2, 2)
    private val news = track("news", Track.Type.EPG, -8, -5)
    private val music = track("music", Track.Type.MUSIC, -20, -16)
    private val upcoming = track("upcoming", Track.Type.MUSIC, 4, 8)
    /**
     * The past group holds a dummy gap from -5 to -2 between news and present; the next group
     * holds an EPG track before upcoming and a music track after it.
     */
    private val tracks = TimeGroupedTracks().apply {
        setPast(listOf(music, track("gap", Track.Type.DUMMY, -5, -2), news))
        setPresent(listOf(present))
        setNext(listOf(track("traffic", Track.Type.EPG, 2, 4), upcoming, track("later", Track.Type.MUSIC, 8, 12)))
    }

    /**
     * Maps each row to its program id, else its track id, else its end-of-life message; a row with
     * none of these fails on the !!.
     */
    private fun ids(timeline: List<RadioTimelineWrapper>) =
        timeline.map { it.radioProgramTeaser?.id ?: it.radioTrack?.id ?: it.endOfLifeInfo!!.message }

    @After
    fun resetConfig() {
        ServiceUrlLoader.URL_CONFIG = null
    }

    @Test
    fun theBuilderOrdersProgramsWithTheirTracksAndLeavesOutFutureAndGaps() {
        ServiceUrlLoader.URL_CONFIG = ObjectMapper().readValue(
            """{"ardOffboarding":{"teasers":{"youfm":"Bye"}}}""", ServiceUrlConfig::class.java)
        // With a youfm teaser configured, the notice row comes first, and the future program, the
        // gap, traffic and later are all absent. Each remaining program is followed by its own
        // tracks, newest first, with upcoming above present.
        assertEquals(listOf("Bye", "live", "upcoming", "present", "news", "past", "music"),
            ids(TimelineBuilder().buildTimeline(listOf(future, live, past), tracks)))

        // Without a configuration there is no notice row. A live program without song titles also
        // loses the upcoming track, and with no tracks at all only the programs remain.
        ServiceUrlLoader.URL_CONFIG = null
        live.setHasSongTitle(false)
        assertEquals(listOf("live", "present", "news", "past", "music"), ids(TimelineBuilder().buildTimeline(listOf(live, past), tracks)))
        assertEquals(listOf("live", "past"), ids(TimelineBuilder().buildTimeline(listOf(live, past), null)))
    }

    private fun adapter(vararg rows: RadioTimelineWrapper): TimelineAdapter {
        val context = RuntimeEnvironment.getApplication()
        // The rows are set directly, with the selected station, to test the adapter alone.
        return TimelineAdapter(context, AudioPlaybackController(context)).apply {
            setRadioTimelineWrapper(rows.toMutableList(), RadioStationManager.getInstance().selectedStation)
        }
    }

    @Test
    fun syncInsertsNewRowsUpdatesChangedOnesAndRemovesGoneOnes() {
        // Old rows [news, music] synced to [present, news with a new title, upcoming] give these
        // events in order. present is inserted at 0, giving [present, news, music]. news keeps its
        // id but changed, reported at 1. upcoming is inserted at 2, giving [present, news,
        // upcoming, music]. music is removed at 3.
        val adapter = adapter(RadioTimelineWrapper(news), RadioTimelineWrapper(music))
        val events = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { events += "+$positionStart" }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { events += "~$positionStart" }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { events += "-$positionStart" }
        })
        val changedNews = track("news", Track.Type.EPG, -8, -5, title = "Nachrichten kompakt")
        adapter.syncRadioTimelineWrappers(listOf(RadioTimelineWrapper(present), RadioTimelineWrapper(changedNews), RadioTimelineWrapper(upcoming)))

        assertEquals(listOf("+0", "~1", "+2", "-3"), events)
        assertEquals(listOf("present", "news", "upcoming"), ids(adapter.radioTimelineWrappers))
        assertEquals("Nachrichten kompakt", adapter.radioTimelineWrappers[1].radioTrack!!.title)
    }

    @Test
    fun viewTypesAndTheCurrentAndActiveTrackIndexes() {
        val adapter = adapter(
            RadioTimelineWrapper(EndOfLifeInfo("Bye")), RadioTimelineWrapper(live), RadioTimelineWrapper(upcoming),
            RadioTimelineWrapper(present), RadioTimelineWrapper(news), RadioTimelineWrapper(past)
        )
        // The live program gets the large row and past programs the small one; every track is a
        // TITLE row whatever its state.
        assertEquals(listOf(ViewType.END_OF_LIFE, ViewType.RADIO_PROGRAM, ViewType.TITLE, ViewType.TITLE, ViewType.TITLE, ViewType.RADIO_PROGRAM_SMALL),
            (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        // Position 3, the present track, is both the current title and the active track.
        assertEquals(3, adapter.getCurrentOrFirstPastTitleIndex())
        assertEquals(3, adapter.getActiveTrackIndex())

        val withoutPresent = adapter(RadioTimelineWrapper(upcoming), RadioTimelineWrapper(news))
        // Without a present track, the first past title, news at 1, is returned instead, but there
        // is no active track; with no tracks at all there is no title index either.
        assertEquals(1, withoutPresent.getCurrentOrFirstPastTitleIndex())
        assertNull(withoutPresent.getActiveTrackIndex())
        assertNull(adapter(RadioTimelineWrapper(live)).getCurrentOrFirstPastTitleIndex())
    }
}
