package de.hr.hrradio.base.view

/**
 * A fragment that scrolls back to its top when its tab is selected again.
 */
interface Scrollable {
    fun jumpToTop()
}
