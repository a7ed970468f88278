/*
 * An empty RootFragment subclass that adds no members of its own.
 */
package de.hr.hrradio.news.view

import de.hr.hrradio.base.view.RootFragment

class NewsFragment : RootFragment()
