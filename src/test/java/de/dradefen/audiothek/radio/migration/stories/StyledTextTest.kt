/*
 * Renders StyledText in a Robolectric activity and reads the drawn texts back from the Compose
 * semantics tree. It checks that the head is upper-cased and which empty parts still produce a
 * text.
 */
package de.dradefen.audiothek.radio.migration.stories

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.components.PreviewStyledTextFields
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.components.StyledText
import de.hr.hrradio.ComposeTexts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StyledTextTest {

    private fun render(content: @Composable () -> Unit): List<String> {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { content() }
        // Idles the main looper so composition has run before the semantics tree is read.
        shadowOf(Looper.getMainLooper()).idle()
        return ComposeTexts.of(activity.window.decorView)
    }

    @Test
    fun previewShowsTheHeadInUpperCaseAndTheSubText() {
        val texts = render { PreviewStyledTextFields() }
        assertEquals(2, texts.size)
        assertEquals(true, texts[0].startsWith("OB LIVE-RADIO, EVENTS"))
        assertEquals("Klangwelt bringt Dir die Stimmen & Geschichten, die Du liebst.", texts[1])
    }

    @Test
    fun anEmptySubTextDrawsNoSubBoxButAnEmptyHeadTextDoes() {
        // An empty or null sub text yields no node, while an empty head text still yields one
        // empty entry.
        assertEquals(listOf("HEAD"), render { StyledText(headText = "Head", subText = "") })
        assertEquals(listOf(""), render { StyledText(headText = "", subText = null, headTextColor = "#FF0000") })
    }
}
