package de.hr.hrradio.radio.timeline.model

import de.hr.appcommonslibrary.sophora.model.teaser.RadioProgramTeaser
import de.hr.hrradio.commons.playlist.entity.Track

/**
 * One row of the timeline: a program, a track or the end-of-life notice. Two wrappers are equal when
 * they wrap the same item (same program id, track id or notice), whatever its content.
 */
class RadioTimelineWrapper private constructor(
    val radioProgramTeaser: RadioProgramTeaser?,
    val radioTrack: Track?,
    val endOfLifeInfo: EndOfLifeInfo?
) {
    constructor(radioProgramTeaser: RadioProgramTeaser) : this(radioProgramTeaser, null, null)
    constructor(radioTrack: Track) : this(null, radioTrack, null)
    constructor(endOfLifeInfo: EndOfLifeInfo) : this(null, null, endOfLifeInfo)

    private fun identity(): List<Any?> = listOf(radioProgramTeaser?.id, radioTrack?.id, endOfLifeInfo)

    private fun content(): List<Any?> = listOf(
        radioProgramTeaser?.title, radioProgramTeaser?.start, radioProgramTeaser?.end,
        radioProgramTeaser?.hasSongTitle(), radioProgramTeaser?.isLive(),
        radioTrack?.title, radioTrack?.artist, radioTrack?.start, radioTrack?.end, radioTrack?.type, radioTrack?.state
    )

    /**
     * With onProperties the wrapped items are compared on their identifying properties only, as
     * [equals] does; without, their shown content must be the same too.
     */
    fun equals(other: Any?, onProperties: Boolean): Boolean {
        return other is RadioTimelineWrapper && identity() == other.identity() &&
            (onProperties || content() == other.content())
    }

    override fun equals(other: Any?): Boolean = equals(other, onProperties = true)

    override fun hashCode(): Int = identity().hashCode()
}
