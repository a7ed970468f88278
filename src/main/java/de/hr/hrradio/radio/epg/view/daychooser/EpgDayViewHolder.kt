/*
 * Shows one selectable day: bind records the date for clicks, tints the background with the given
 * station's color, sets or clears a selection border and fills in the weekday and date text. Views
 * are looked up and the card's click listener is installed once in init, so each bind only updates
 * the stored date and the view state.
 */
package de.hr.hrradio.radio.epg.view.daychooser

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import de.hr.appcommonslibrary.util.DateUtil
import de.hr.appcommonslibrary.view.util.DpPixelUtil
import de.hr.hrradio.R
import de.hr.hrradio.commons.radiostations.RadioStationManager
import de.hr.hrradio.commons.radiostations.Station
import de.hr.hrradio.commons.uicommons.util.ColorUtil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EpgDayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val dpPixelUtil = DpPixelUtil(itemView.context)

    private val context: Context = itemView.context

    private var background: View? = null
    private var dayTextView: TextView? = null
    private var dateTextView: TextView? = null
    private var cardView: MaterialCardView? = null

    private var onClickListener: OnClickListener? = null
    /**
     * Updated on every bind so that the listener installed once in initCardView reports the date
     * currently shown, not the date the holder was first bound to.
     */
    private var clickedDay: Date? = null

    init {
        initLayout(itemView)
        initCardView()
    }

    private fun initLayout(view: View) {
        background = view.findViewById(R.id.background)
        dayTextView = view.findViewById(R.id.dayTextView)
        dateTextView = view.findViewById(R.id.dateTextView)
        cardView = view.findViewById(R.id.dayCardView)
    }

    private fun initCardView() {
        cardView?.setOnClickListener {
            onClickListener?.onClick(clickedDay)
        }
    }

    fun bind(date: Date?, isSelected: Boolean, station: Station) {
        clickedDay = date
        adjustBackground(station)
        adjustBorder(isSelected)
        bindDate(date)
    }

    private fun adjustBackground(station: Station) {
        // Depending on the night mode, decide how solid the background needs to be
        val isDarkMode =
            context.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        val stationColor = context.resources.getColor(station.linkColor)

        // Dark mode uses 0.8 alpha, so the tint is nearly opaque; light mode uses 0.16, giving a
        // faint wash of the same color.
        if (isDarkMode) {
            background?.setBackgroundColor(ColorUtil.adjustAlpha(stationColor, 0.8f))
        } else {
            background?.setBackgroundColor(ColorUtil.adjustAlpha(stationColor, 0.16f))
        }
    }

    private fun adjustBorder(isSelected: Boolean) {
        if (isSelected) {
            // The border color comes from the globally selected station, not from the station
            // passed to bind.
            val selectedStation = RadioStationManager.getInstance().selectedStation
            val stationColor = context.resources.getColor(selectedStation.linkColor)

            cardView?.strokeWidth = dpPixelUtil.dpToPx(3)
            cardView?.strokeColor = stationColor
        } else {
            // Reset explicitly, because a recycled holder would otherwise keep the border of a
            // previously selected day.
            cardView?.strokeWidth = 0
        }
    }

    private fun bindDate(date: Date?) {
        // Short weekday name and day.month, both formatted in German
        val day = SimpleDateFormat("E", Locale.GERMANY).format(date)
        val dayOfMonthMonth = SimpleDateFormat("dd.MM", Locale.GERMANY).format(date)

        if (DateUtil.isToday(date)) {
            dayTextView?.text = "Heute"
            // Today shows only the fixed label, so the date line is hidden; the else branch makes
            // it visible again for recycled holders.
            dateTextView?.visibility = View.GONE
        } else {
            // Keeps the first two characters of the German short weekday: a Monday formats as
            // "Mo." and shows "Mo", and 5 March shows "05.03" below it.
            dayTextView?.text = day.substring(0, 2)
            dateTextView?.text = dayOfMonthMonth
            dateTextView?.visibility = View.VISIBLE
        }
    }

    fun setOnClickListener(onClickListener: OnClickListener?) {
        this.onClickListener = onClickListener
    }

    interface OnClickListener {
        fun onClick(date: Date?)
    }
}
