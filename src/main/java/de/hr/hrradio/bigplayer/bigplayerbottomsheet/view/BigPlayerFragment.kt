package de.hr.hrradio.bigplayer.bigplayerbottomsheet.view

import androidx.fragment.app.Fragment

/**
 * The big player's place in tablet layouts, which have a container for it.
 */
class BigPlayerFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance() = BigPlayerFragment()
    }
}
