/*
 * Declares the weather screen as a RootFragment that adds no members of its own.
 */
package de.hr.hrradio.weather.view

import de.hr.hrradio.base.view.RootFragment

class WeatherFragment : RootFragment()
