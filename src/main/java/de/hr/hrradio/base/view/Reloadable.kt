package de.hr.hrradio.base.view

/**
 * A fragment whose content pull-to-refresh loads again.
 */
interface Reloadable {
    fun reload()
}
