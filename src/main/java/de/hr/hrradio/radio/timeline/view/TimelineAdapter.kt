/*
 * Adapts a flat list of RadioTimelineWrapper entries to four row kinds: track rows, large rows for
 * live programs, small rows for other programs, and an end-of-life info row for everything else.
 * getItemViewType picks the kind from whichever field of a wrapper is set. onCreateViewHolder
 * builds the matching holder and wires its clicks to playback, document opening or a URL, and
 * onBindViewHolder fills it with data. setRadioTimelineWrapper replaces the list wholesale, while
 * syncRadioTimelineWrappers merges it in place with fine-grained insert, change and remove
 * notifications. Two lookup methods return the positions of particular tracks.
 */
package de.hr.hrradio.radio.timeline.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import de.dradefen.audiothek.radio.migration.stories.app.StoryActivity
import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser
import de.hr.appcommonslibrary.sophora.model.teaser.TeaserBase
import de.hr.hrradio.R
import de.hr.hrradio.base.service.ServiceUrlLoader
import de.hr.hrradio.commons.audiostreaming.controller.AudioPlaybackController
import de.hr.hrradio.commons.document.DocumentUtil
import de.hr.hrradio.commons.playlist.entity.Track
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.commons.tracking.WandaLevel2
import de.hr.hrradio.radio.epg.view.BigProgramTeaserViewHolder
import de.hr.hrradio.radio.epg.view.ProgramTeaserViewHolder
import de.hr.hrradio.radio.epg.view.SmallProgramTeaserViewHolder
import de.hr.hrradio.radio.timeline.model.RadioTimelineWrapper

class TimelineAdapter(
    private val context: Context?,
    private val audioPlaybackController: AudioPlaybackController
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced only through setRadioTimelineWrapper; the sync methods mutate it in place, and each
     * change must be matched by a notify call.
     */
    var radioTimelineWrappers = mutableListOf<RadioTimelineWrapper>()
        private set
    var station: Station? = null
        private set

    /**
     * Values returned by getItemViewType; onCreateViewHolder treats any value other than the first
     * three as END_OF_LIFE.
     */
    object ViewType {
        const val TITLE = 1
        const val RADIO_PROGRAM = 2
        const val RADIO_PROGRAM_SMALL = 3
        const val END_OF_LIFE = 4
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.TITLE -> createRadioTrackTeaserViewHolder(parent)
            ViewType.RADIO_PROGRAM -> createBigProgramViewHolder(viewType, parent)
            ViewType.RADIO_PROGRAM_SMALL -> createSmallProgramViewHolder(viewType, parent)
            else -> createEndOfLifeViewHolder(parent)
        }
    }

    private fun createRadioTrackTeaserViewHolder(parent: ViewGroup): TrackTeaserViewHolder {
        val trackTeaserViewHolder =
            TrackTeaserViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.listrow_track_teaser, parent, false)
            )
        trackTeaserViewHolder.setOnClickListener(object : TrackTeaserViewHolder.OnClickListener {
            override fun onTrackClick(track: Track) {
                // A track in the PRESENT state returns to the live stream. Other tracks jump only
                // if isJumpable allows it; otherwise one of two toasts is shown, depending on
                // whether the track is in the FUTURE state.
                if (track.state == Track.State.PRESENT) {
                    audioPlaybackController.playLive()
                } else {
                    if (track.isJumpable()) {
                        audioPlaybackController.jumpToTrack(track.id)
                    } else if (track.state == Track.State.FUTURE) {
                        Toast.makeText(context, "Zukünftige Titel können nicht angesprungen werden", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        Toast.makeText(
                            context,
                            "Aus rechtlichen Gründen können Musiktitel nicht direkt angesprungen werden",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

            }

            // Unlike onTrackClick, this jumps without checking the track's state or isJumpable.
            override fun onJumpToStartClick(track: Track) {
                audioPlaybackController.jumpToTrack(track.id)
            }
        })
        return trackTeaserViewHolder
    }

    private fun createBigProgramViewHolder(
        viewType: Int,
        parent: ViewGroup
    ): ProgramTeaserViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listrow_radio_program_teaser, parent, false)
        val programTeaserViewHolder: ProgramTeaserViewHolder = BigProgramTeaserViewHolder(view)

        programTeaserViewHolder.setOnClickListener(object :
            ProgramTeaserViewHolder.OnClickListener {
            override fun onClick(radioProgramTeaser: RadioProgramTeaser) {
                openDocument(parent.context, radioProgramTeaser)
            }
        })
        return programTeaserViewHolder
    }

    private fun createSmallProgramViewHolder(
        viewType: Int,
        parent: ViewGroup
    ): ProgramTeaserViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listrow_small_radio_program_teaser, parent, false)
        val programTeaserViewHolder: ProgramTeaserViewHolder = SmallProgramTeaserViewHolder(view)
        programTeaserViewHolder.setOnClickListener(object :
            ProgramTeaserViewHolder.OnClickListener {
            override fun onClick(radioProgramTeaser: RadioProgramTeaser) {
                openDocument(parent.context, radioProgramTeaser)
            }
        })
        return programTeaserViewHolder
    }

    private fun createEndOfLifeViewHolder(parent: ViewGroup): EndOfLifeInfoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listrow_end_of_life_info, parent, false)
        val holder = EndOfLifeInfoViewHolder(view)
        holder.setOnClickListener {
            // The URL is looked up for the build flavor's station, not the adapter's station; if
            // any step of the config chain or the context is null, the click does nothing.
            val stationId = RadioStationManager.getInstance().getStationForBuildFlavor().id
            ServiceUrlLoader.URL_CONFIG.ardOffboarding?.configs?.android?.getForStation(stationId)?.let { url ->
                context?.let { StoryActivity.openUrl(it, url) }
            }
        }
        return holder
    }

    private fun openDocument(context: Context, teaser: TeaserBase) {
        DocumentUtil.openSophoraDocument(
            context,
            teaser,
            true,
            WandaLevel2.RADIO
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val radioTimelineWrapper = radioTimelineWrappers[position]

        // Each holder receives only the data matching its type; a wrapper whose field for that
        // type is null leaves the holder unbound.
        radioTimelineWrapper?.let { wrapper ->
            val radioProgram = wrapper.radioProgramTeaser
            if (holder is ProgramTeaserViewHolder && radioProgram != null) {
                holder.bindData(radioProgram, station)
            }

            if (holder is TrackTeaserViewHolder) {
                wrapper.radioTrack?.let { track ->
                    val isLastTrack =
                        position + 1 >= radioTimelineWrappers.size || radioTimelineWrappers[position + 1].radioTrack == null
                    val isPlaying: Boolean =
                        audioPlaybackController.audioServiceUiConnector.isRunning
                    holder.binData(track, station, isLastTrack, isPlaying)
                }
            }

            if (holder is EndOfLifeInfoViewHolder) {
                holder.binData(wrapper.endOfLifeInfo)
            }
        }
    }

    override fun getItemCount(): Int {
        return radioTimelineWrappers.size
    }

    override fun getItemViewType(position: Int): Int {
        val wrapper = radioTimelineWrappers[position]
        val program = wrapper.radioProgramTeaser
        // A program wins over a track when a wrapper carries both; a wrapper with neither becomes
        // the end-of-life row.
        if (program != null) {
            return if (program.isLive())
                ViewType.RADIO_PROGRAM
            else
                ViewType.RADIO_PROGRAM_SMALL
        }

        if (wrapper.radioTrack != null) {
            return ViewType.TITLE
        }

        return ViewType.END_OF_LIFE
    }

    fun setRadioTimelineWrapper(
        radioTimelineWrappers: MutableList<RadioTimelineWrapper>,
        station: Station?
    ) {
        // let on a nullable receiver without ?. always runs, so a null station is stored too.
        station.let {
            this.station = it
        }
        // The caller's list is kept by reference, so later sync calls modify that same list.
        this.radioTimelineWrappers = radioTimelineWrappers
        notifyDataSetChanged()
    }

    /**
     * Synchronize the [RadioTimelineWrapper] which are shown in the timeline without completely
     * re-rendering the whole list, as [notifyDataSetChanged] would do.
     *
     * @param radioTimelineWrappersToSync the wrappers which should be shown
     */
    fun syncRadioTimelineWrappers(radioTimelineWrappersToSync: List<RadioTimelineWrapper>) {
        addAndUpdate(radioTimelineWrappersToSync)
        removeUnused(radioTimelineWrappersToSync)
    }

    /**
     * Walks the new list in order; minIndex is the slot just after the last entry already matched,
     * so new entries are inserted in the same relative order. For example, with current [A, C] and
     * sync [A, B, C], A is found at 0 (minIndex 1), B is inserted at 1 (minIndex 2), and C is
     * found at 2 (minIndex 3). Matching uses the wrapper's equals; the two-argument equals with
     * onProperties = false decides whether a found entry is replaced.
     */
    private fun addAndUpdate(radioTimelineWrappersToSync: List<RadioTimelineWrapper>) {
        var minIndex = 0

        radioTimelineWrappersToSync.forEach { newRadioTimelineWrapper ->
            val index = radioTimelineWrappers.indexOf(newRadioTimelineWrapper)

            if (index == -1) {
                // it is a new entry -> add
                radioTimelineWrappers.add(minIndex, newRadioTimelineWrapper)
                notifyItemInserted(minIndex)
                minIndex++
            } else {
                if (!radioTimelineWrappers[index].equals(
                        newRadioTimelineWrapper,
                        onProperties = false
                    )
                ) {
                    // it is existing -> needs update
                    radioTimelineWrappers[index] = newRadioTimelineWrapper
                    notifyItemChanged(index)
                }
                minIndex = index + 1
            }
        }
    }

    /**
     * Runs after addAndUpdate, so only entries absent from the new list remain to delete. They are
     * collected first because removing entries while iterating the same list would fail.
     */
    private fun removeUnused(radioTimelineWrappersToSync: List<RadioTimelineWrapper>) {
        val radioTimelineWrapperToDelete = mutableListOf<RadioTimelineWrapper>()
        radioTimelineWrappers.forEach {
            if (!radioTimelineWrappersToSync.contains(it)) {
                radioTimelineWrapperToDelete.add(it)
            }
        }
        radioTimelineWrapperToDelete.forEach {
            // The index is looked up again for each entry, because every earlier removal shifts
            // later positions down by one.
            val index = radioTimelineWrappers.indexOf(it)
            radioTimelineWrappers.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * Get the index of the first track in the list which is not in the future.
     *
     * @return index of matching track or null if no matching not-future track was found
     */
    fun getCurrentOrFirstPastTitleIndex(): Int? {
        for (index in 0 until radioTimelineWrappers.size) {
            val wrapper = radioTimelineWrappers[index]

            wrapper.radioTrack?.let {
                if (it.state != Track.State.FUTURE) {
                    return index
                }
            }
        }
        return null
    }

    /**
     * Like getCurrentOrFirstPastTitleIndex, but returns the first track for which isActive() is
     * true; entries without a track are skipped, and null means no track matched.
     */
    fun getActiveTrackIndex(): Int? {
        for (index in 0 until radioTimelineWrappers.size) {
            val wrapper = radioTimelineWrappers[index]

            wrapper.radioTrack?.let {
                if (it.isActive()) {
                    return index
                }
            }
        }
        return null
    }
}
