/*
 * Checks how EpgDayViewHolder renders one day. It covers the label for today against other days,
 * the background tint taken from the bound station and the border that marks a selected day in the
 * globally selected station's colour. It also covers the nearly solid tint in night mode and which
 * date a click reports. Each test inflates listrow_epg_day in an AppTheme-themed context, binds a
 * date, a selected flag and a station, and reads the views back.
 */
package de.hr.hrradio.radio.epg.view.daychooser

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.card.MaterialCardView
import de.hr.hrradio.R
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station.StationID
import de.hr.hrradio.commons.uicommons.util.ColorUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class EpgDayViewHolderTest {
    private val stations = RadioStationManager.getInstance()

    private fun holder(): EpgDayViewHolder {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        // Inflating against a throwaway FrameLayout with attachToRoot false gives the row layout
        // params without adding it to any parent.
        return EpgDayViewHolder(LayoutInflater.from(context).inflate(R.layout.listrow_epg_day, FrameLayout(context), false))
    }

    private fun text(holder: EpgDayViewHolder, id: Int) = holder.itemView.findViewById<TextView>(id)
    private fun backgroundColor(holder: EpgDayViewHolder) =
        (holder.itemView.findViewById<View>(R.id.background).background as ColorDrawable).color
    private fun color(id: Int) = RuntimeEnvironment.getApplication().getColor(id)

    @Test
    fun bindsTodayAsHeuteAndOtherDaysAsWeekdayAndDate() {
        val holder = holder()
        // Today is labelled with the word Heute alone, and the separate date line is hidden.
        holder.bind(Date(), false, stations.getStation(StationID.HR1))
        assertEquals("Heute", text(holder, R.id.dayTextView).text.toString())
        assertEquals(View.GONE, text(holder, R.id.dateTextView).visibility)

        // Three days ahead is never today, so the weekday abbreviation and the date are both
        // shown.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 3) }
        holder.bind(day.time, false, stations.getStation(StationID.HR1))
        // Calendar.SUNDAY is 1, hence the -1 index into a list starting with So.
        val weekday = listOf("So", "Mo", "Di", "Mi", "Do", "Fr", "Sa")[day.get(Calendar.DAY_OF_WEEK) - 1]
        assertEquals(weekday, text(holder, R.id.dayTextView).text.toString())
        // Calendar.MONTH counts from 0, hence the +1; 5 March gives 05.03.
        assertEquals(String.format("%02d.%02d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1),
            text(holder, R.id.dateTextView).text.toString())
        assertEquals(View.VISIBLE, text(holder, R.id.dateTextView).visibility)
    }

    @Test
    fun theSelectedDayGetsABorderInTheSelectedStationsColourOnTheBoundStationsTint() {
        // The border colour comes from the globally selected station, HR3, while the tint comes
        // from the station passed to bind, HR1.
        stations.setSelectedStation(stations.getStation(StationID.HR3))
        val holder = holder()
        val card = holder.itemView.findViewById<MaterialCardView>(R.id.dayCardView)
        holder.bind(Date(), true, stations.getStation(StationID.HR1))
        assertEquals(ColorUtil.adjustAlpha(color(R.color.hr1), 0.16f), backgroundColor(holder))
        // The border is 3 dp converted to pixels and rounded, so 3 at density 1 and 8 at density
        // 2.625.
        assertEquals(Math.round(3 * holder.itemView.resources.displayMetrics.density), card.strokeWidth)
        assertEquals(color(R.color.hr3), card.strokeColor)

        holder.bind(Date(), false, stations.getStation(StationID.HR1))
        // Rebinding as unselected must remove the border entirely.
        assertEquals(0, card.strokeWidth)
    }

    @Test
    fun inNightModeTheTintIsAlmostSolid() {
        // Qualifiers are switched before inflating, so the holder resolves its resources in night
        // mode and uses alpha 0.8 instead of 0.16.
        RuntimeEnvironment.setQualifiers("+night")
        val holder = holder()
        holder.bind(Date(), false, stations.getStation(StationID.HR4))
        assertEquals(ColorUtil.adjustAlpha(color(R.color.hr4), 0.8f), backgroundColor(holder))
    }

    @Test
    fun aClickReportsTheDayBoundLast() {
        val holder = holder()
        val clicked = mutableListOf<Date?>()
        holder.setOnClickListener(object : EpgDayViewHolder.OnClickListener {
            override fun onClick(date: Date?) { clicked += date }
        })
        // The listener is set before two binds, so it must survive rebinding and report only the
        // date bound last, yesterday's.
        val yesterday = Date(System.currentTimeMillis() - 86_400_000)
        holder.bind(Date(), true, stations.getStation(StationID.HR1))
        holder.bind(yesterday, false, stations.getStation(StationID.HR1))
        holder.itemView.findViewById<View>(R.id.dayCardView).performClick()
        assertEquals(listOf<Date?>(yesterday), clicked)
    }
}
