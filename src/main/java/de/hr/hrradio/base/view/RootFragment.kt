package de.hr.hrradio.base.view

import androidx.fragment.app.Fragment

/**
 * Base of the fragments shown in RootActivity's tabs.
 */
open class RootFragment : Fragment() {

    /**
     * Whether RootActivity shows its tab layout above this fragment.
     */
    open fun needsRootTabLayout(): Boolean = false
}
