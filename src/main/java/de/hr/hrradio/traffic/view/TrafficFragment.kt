/*
 * Declares the traffic screen as a RootFragment that adds no members of its own.
 */
package de.hr.hrradio.traffic.view

import de.hr.hrradio.base.view.RootFragment

class TrafficFragment : RootFragment()
