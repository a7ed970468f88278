package de.hr.hrradio

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull

/** Texts of the Compose content under a view, read from the semantics tree (no ui-test artifacts needed). */
object ComposeTexts {
    @JvmStatic
    fun root(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) root(view.getChildAt(i))?.let { return it }
        return null
    }

    @JvmStatic
    fun of(view: View): List<String> =
        root(view)?.semanticsOwner?.getAllSemanticsNodes(mergingEnabled = true).orEmpty()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
            .map { it.text }
}
