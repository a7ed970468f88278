/*
 * Drives the radio tab of a launched RootActivity under Robolectric, with a local HTTP stub that
 * the companion object starts once before all tests and stops after them. Before each test, setUp
 * provides streams and selects a station. Each test then launches the activity and reads the
 * fragment's RecyclerView and its TimelineAdapter. The first test walks the rows checking their
 * order rules, then switches station and waits for the rows to refill. The second clicks rows and
 * buttons and checks the playback listener's report, the latest toast or the next started
 * activity.
 */
package de.hr.hrradio.radio

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import de.hr.hrradio.MyApplication
import de.hr.hrradio.R
import de.hr.hrradio.base.service.ServiceUrlLoader
import de.hr.hrradio.base.view.RootActivity
import de.hr.hrradio.base.view.RootActivityTest
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice
import de.hr.hrradio.commons.playlist.entity.Track
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper
import de.hr.hrradio.radio.timeline.util.RadioProgramUtil
import de.hr.hrradio.radio.timeline.view.TimelineAdapter
import de.hr.hrradio.Await
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ServiceStub
import java.time.Duration
import java.util.Date
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class RadioFragmentTest {
    companion object {
        private lateinit var stub: HttpServer

        @BeforeClass @JvmStatic
        fun startStub() {
            // One server serves every test in the class; stop(0) in stopStub closes it without
            // waiting for open exchanges.
            stub = ServiceStub.start(ServiceStub.DEFAULT_PORT)
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop(0)
    }

    @Before
    fun setUp() = RootActivityTest.provideStreamsAndSelectFlavorStation()

    @After
    fun tearDown() = RootActivityTest.destroyLaunched()

    /**
     * The current fragment's root view is the RecyclerView itself; the !! and the cast fail the
     * test if no fragment is shown or its root is another view.
     */
    private fun timeline(root: RootActivity) = root.currentFragment!!.view as RecyclerView

    @Test
    fun theRadioTabShowsTheTimelineTopToBottomAndFollowsTheStation() {
        val root = RootActivityTest.launch().get()
        val adapter = timeline(root).adapter as TimelineAdapter
        val rows = adapter.radioTimelineWrappers
        // Row 0 must be the end-of-life notice, and its message must equal the youfm teaser of the
        // loaded service configuration.
        assertEquals(TimelineAdapter.ViewType.END_OF_LIFE, adapter.getItemViewType(0))
        assertEquals(ServiceUrlLoader.URL_CONFIG.ardOffboarding!!.teasers!!.youfm, rows[0].endOfLifeInfo!!.message)
        var program = rows[1].radioProgramTeaser!!
        assertEquals(TimelineAdapter.ViewType.RADIO_PROGRAM, adapter.getItemViewType(1))
        assertTrue(program.isLive())
        var first = 2
        // When the live program has song titles, row 2 is an upcoming music track, so the scan of
        // past rows starts at 3 instead of 2.
        if (program.hasSongTitle()) {
            assertEquals(Track.State.FUTURE, rows[2].radioTrack!!.state)
            assertEquals(Track.Type.MUSIC, rows[2].radioTrack!!.type)
            first = 3
        }
        // programs already counts the live one, so the expected total of 4 means three past
        // programs.
        var programs = 1
        var previousStart = Long.MAX_VALUE
        // Programs below the live one come newest first, each followed by its tracks.
        // previousStart is reset to Long.MAX_VALUE at every program, so the first track under a
        // program always passes the descending check, and later ones must start strictly earlier
        // than the track above them while staying inside their program.
        for (index in first until rows.size) {
            rows[index].radioProgramTeaser?.let {
                assertEquals(TimelineAdapter.ViewType.RADIO_PROGRAM_SMALL, adapter.getItemViewType(index))
                assertTrue(RadioProgramUtil.isPast(it) && it.start.before(program.start))
                program = it
                programs++
                previousStart = Long.MAX_VALUE
            }
            rows[index].radioTrack?.let {
                assertTrue(it.state != Track.State.FUTURE && (it.type != Track.Type.DUMMY || it.isActive()))
                assertTrue(it.start.time < previousStart && !it.start.before(program.start) && it.start.before(program.end))
                previousStart = it.start.time
            }
        }
        assertEquals("the live and the three past programs, no future ones", 4, programs)

        RadioStationManager.getInstance().setSelectedStation(RadioStationManager.getInstance().getStation(Station.StationID.HR3))
        // rows was read once before the switch, so this wait only ends if the adapter updates that
        // same list in place with the hr3 programs.
        Await.until { rows[1].radioProgramTeaser?.id?.startsWith("hr3-") == true }
        assertEquals(TimelineAdapter.ViewType.END_OF_LIFE, adapter.getItemViewType(0))
        assertTrue(rows.none { it.radioTrack?.id?.startsWith("youfm-") == true })
    }

    @Test
    fun clicksPlayLiveJumpToastOrOpenTheDocument() {
        val root = RootActivityTest.launch().get()
        val recycler = timeline(root)
        val adapter = recycler.adapter as TimelineAdapter
        val playback = (root.application as MyApplication).audioPlaybackController
        // Holds the last offset to live and live flag reported by the listener; it stays null
        // until a state change, so a click that changes nothing makes the !! reads below fail.
        var reported: Pair<Long, Boolean>? = null
        playback.addListener(object : AudioPlaybackController.AudioPlaybackListener {
            override fun onPlayerStateChanged(playerState: PlayerDevice.State, timeOffsetToLive: Long, isLive: Boolean, sleepTimeSeconds: Int?) {
                reported = timeOffsetToLive to isLive
            }
        })
        // Gives -1 when no track row matches, which click turns into a failed !! because no holder
        // exists at that position.
        fun indexOf(predicate: (Track) -> Boolean) = adapter.radioTimelineWrappers.indexOfFirst { it.radioTrack?.let(predicate) == true }
        fun click(position: Int, viewId: Int? = null) {
            // Scrolling and idling the main looper lays out the row first, so
            // findViewHolderForAdapterPosition finds a bound holder; idleFor then runs work posted
            // up to a second ahead, so playback state, toasts and started activities exist before
            // the asserts.
            recycler.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            val itemView = recycler.findViewHolderForAdapterPosition(position)!!.itemView
            (viewId?.let { itemView.findViewById<View>(it) } ?: itemView).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // A jump must leave live mode with an offset close to the track's age. For a track that
        // started 10 minutes ago, the offset must lie within 5 seconds of 600 000 ms.
        fun assertJumpedTo(track: Track) {
            assertEquals(false, reported!!.second)
            assertTrue(abs(reported!!.first - (System.currentTimeMillis() - track.start.time)) < 5_000)
        }

        // Clicking the active track starts the playback service live.
        click(indexOf { it.isActive() })
        assertTrue(playback.audioServiceUiConnector.isRunning)
        assertEquals(true, reported!!.second)

        val active = adapter.radioTimelineWrappers[indexOf { it.isActive() }].radioTrack!!
        // The jump-to-start button on the active row seeks back to that track's start rather than
        // staying live.
        click(indexOf { it.isActive() }, R.id.jumpToStartButton)
        assertJumpedTo(active)

        val jumpable = indexOf { it.isJumpable() }
        click(jumpable)
        assertJumpedTo(adapter.radioTimelineWrappers[jumpable].radioTrack!!)

        // A past music track is not jumped to; the click only shows the legal notice toast.
        click(indexOf { it.state == Track.State.PAST && it.type == Track.Type.MUSIC })
        assertEquals("Aus rechtlichen Gründen können Musiktitel nicht direkt angesprungen werden", ShadowToast.getTextOfLatestToast())

        // Row 1, the live program teaser, opens its url.
        click(1)
        assertEquals(adapter.radioTimelineWrappers[1].radioProgramTeaser!!.url, shadowOf(root).nextStartedActivity.dataString)

        // The more-info button on the notice row opens the android youfm link from the
        // configuration as an ACTION_VIEW intent.
        click(0, R.id.btnMoreInfos)
        val offboarding = shadowOf(root).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, offboarding.action)
        assertEquals(ServiceUrlLoader.URL_CONFIG.ardOffboarding!!.configs!!.android!!.youfm, offboarding.dataString)

        // The rows are replaced by a single music track 10 to 15 minutes ahead, so position 0 is a
        // future track whose click may only toast.
        val future = Track().apply {
            id = "future"; title = "Bald"; type = Track.Type.MUSIC
            start = Date(System.currentTimeMillis() + 600_000); end = Date(System.currentTimeMillis() + 900_000)
        }
        adapter.setRadioTimelineWrapper(mutableListOf(RadioTimelineWrapper(future)), adapter.station)
        click(0)
        assertEquals("Zukünftige Titel können nicht angesprungen werden", ShadowToast.getTextOfLatestToast())
    }
}
