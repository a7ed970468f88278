/*
 * An empty RootFragment subclass that adds no members of its own.
 */
package de.hr.hrradio.more.view

import de.hr.hrradio.base.view.RootFragment

class MoreFragment : RootFragment()
