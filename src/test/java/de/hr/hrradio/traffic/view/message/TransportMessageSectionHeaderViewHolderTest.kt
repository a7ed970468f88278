/*
 * Inflates the section header row against a FrameLayout parent and has
 * TransportMessageSectionHeaderViewHolder bind a title. It checks that the title view shows that
 * title and that the four numbers passed to the constructor end up as its left, right, top and
 * bottom margins, in that order. The FrameLayout parent is what makes the cast to
 * FrameLayout.LayoutParams match the params the inflater creates.
 */
package de.hr.hrradio.traffic.view.message

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import de.hr.hrradio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TransportMessageSectionHeaderViewHolderTest {
    @Test
    fun showsItsTitleWithTheMarginsItWasGiven() {
        val context = RuntimeEnvironment.getApplication()
        val view = LayoutInflater.from(context).inflate(R.layout.listrow_section_header, FrameLayout(context), false)
        TransportMessageSectionHeaderViewHolder(view, 1, 2, 3, 4).bindData("Staus")

        val title = view.findViewById<TextView>(R.id.titleTextView)
        val margins = title.layoutParams as FrameLayout.LayoutParams
        assertEquals("Staus", title.text.toString())
        assertEquals(listOf(1, 2, 3, 4), listOf(margins.leftMargin, margins.rightMargin, margins.topMargin, margins.bottomMargin))
    }
}
