/*
 * Shows a RecyclerView timeline that TimelineBuilder builds from two sources: the EPG programs
 * fetched for the selected station and the tracks reported by the playback controller. The station
 * comes from RadioStationManager, whose listener fires on registration, sets the station and
 * starts an EPG load. Each finished load or track update rebuilds the timeline through
 * showTimeline. Listeners are added in onViewCreated and removed in onDestroyView, which also
 * drops the view references, so callbacks after that find no adapter and do nothing.
 */
package de.hr.hrradio.radio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser
import de.hr.hrradio.MyApplication
import de.hr.hrradio.base.service.ServiceUrlLoader
import de.hr.hrradio.base.view.Reloadable
import de.hr.hrradio.base.view.RootFragment
import de.hr.hrradio.base.view.Scrollable
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController
import de.hr.hrradio.commons.audiostreaming.service.PlayerDevice
import de.hr.hrradio.commons.playlist.entity.StationGroupedTracks
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.radio.timeline.view.TimelineAdapter
import de.hr.hrradio.radio.timeline.view.TimelineBuilder

/**
 * The Radio tab: the selected station's timeline of live and past programs with their tracks.
 */
class RadioFragment : RootFragment(), Reloadable, Scrollable {

    private var recyclerView: RecyclerView? = null
    private var timelineAdapter: TimelineAdapter? = null
    private var audioPlaybackController: AudioPlaybackController? = null
    private var station: Station? = null
    private var radioPrograms: List<RadioProgramTeaser> = emptyList()
    private var stationGroupedTracks: StationGroupedTracks? = null

    private val radioStationChangeListener = RadioStationManager.RadioStationChangeListener { selectedStation ->
        val adapter = timelineAdapter
        // Rows already shown take the new station's colours; the new EPG then replaces them.
        if (adapter?.station != null) {
            adapter.setRadioTimelineWrapper(adapter.radioTimelineWrappers, selectedStation)
        }
        // The station is set before loadEpg because the load reads it, and its callback drops
        // results for any other station.
        station = selectedStation
        loadEpg()
    }

    private val audioPlaybackListener = object : AudioPlaybackController.AudioPlaybackListener {
        override fun onPlayerStateChanged(playerState: PlayerDevice.State, timeOffsetToLive: Long, isLive: Boolean, sleepTimeSeconds: Int?) {
            // A player state change redraws only the active track's row, not the whole list.
            timelineAdapter?.getActiveTrackIndex()?.let { timelineAdapter?.notifyItemChanged(it) }
        }

        override fun onTracksChanged(stationGroupedTracks: StationGroupedTracks) {
            // The tracks are stored even when showTimeline returns early, so the next rebuild uses
            // the latest ones.
            this@RadioFragment.stationGroupedTracks = stationGroupedTracks
            showTimeline()
        }

        override fun backToLive() {
            // Scrolls to the current title or, if there is none, the first past one.
            timelineAdapter?.getCurrentOrFirstPastTitleIndex()?.let { recyclerView?.scrollToPosition(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(inflater.context) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assumes the application class is MyApplication; any other class makes this cast throw
        // ClassCastException.
        val controller = (requireActivity().application as MyApplication).audioPlaybackController
        audioPlaybackController = controller
        recyclerView = view as RecyclerView
        timelineAdapter = TimelineAdapter(context, controller).also { view.adapter = it }
        // Takes the controller's current tracks so that the first EPG load already has tracks to
        // merge, before any onTracksChanged.
        stationGroupedTracks = controller.stationGroupedTracks
        controller.addListener(audioPlaybackListener)
        // Registered last because the listener fires at once and starts an EPG load whose result
        // needs the adapter set above.
        RadioStationManager.getInstance().addRadioStationChangeListener(radioStationChangeListener)
    }

    override fun onDestroyView() {
        RadioStationManager.getInstance().removeRadioStationListener(radioStationChangeListener)
        audioPlaybackController?.removeListener(audioPlaybackListener)
        // With the adapter nulled, a late EPG response or track update returns early in
        // showTimeline.
        timelineAdapter = null
        recyclerView = null
        super.onDestroyView()
    }

    override fun reload() {
        loadEpg()
    }

    override fun jumpToTop() {
        recyclerView?.scrollToPosition(0)
    }

    private fun loadEpg() {
        // With no station yet, or no EPG URL configured for it, nothing is loaded and the timeline
        // stays as it is.
        val requestedStation = station ?: return
        val url = ServiceUrlLoader.URL_CONFIG?.epg?.getForStation(requestedStation.id) ?: return
        ServiceUrlLoader.loadJson(url, Array<RadioProgramTeaser>::class.java) { programs ->
            if (programs != null && requestedStation == station) {
                radioPrograms = programs.toList()
                showTimeline()
            }
        }
    }

    /**
     * The first timeline is set; later ones are synced into it, so rows change in place.
     */
    private fun showTimeline() {
        val adapter = timelineAdapter ?: return
        val selectedStation = station ?: return
        // With no tracks reported yet, or none for this station, the builder gets null for them.
        val timeline = TimelineBuilder().buildTimeline(radioPrograms, stationGroupedTracks?.getForStation(selectedStation.id))
        if (adapter.station == null) {
            // A null station on the adapter means no timeline has been set yet; toMutableList
            // hands the adapter its own mutable copy.
            adapter.setRadioTimelineWrapper(timeline.toMutableList(), selectedStation)
        } else {
            adapter.syncRadioTimelineWrappers(timeline)
        }
    }
}
