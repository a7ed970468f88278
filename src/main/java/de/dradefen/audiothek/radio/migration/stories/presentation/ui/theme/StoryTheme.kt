/*
 * Defines the story screens' colour palette and spacing scale as data classes with defaults, and
 * gathers them with typography and sizes into one StoryTheme object.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class StoryColors(
    val primary: Color = Color(0xFF1C1C1C),
    val onPrimary: Color = Color.White,
    val secondary: Color = Color(0xFFFFD500),
    val onSecondary: Color = Color.Black
)

/**
 * Each value is the number in its name divided by 25, in dp, e.g. space400 is 400 / 25 = 16 dp.
 */
data class Space(
    val space0: Dp = 0.dp,
    val space200: Dp = 8.dp,
    val space400: Dp = 16.dp,
    val space1000: Dp = 40.dp
)

data class Dimensions(val space: Space = Space())

/**
 * The colours, spacing, text styles and sizes of the story screens.
 */
object StoryTheme {
    val colors = StoryColors()
    val dimensions = Dimensions()
    val typography = TypographyDefinition()
    val sizes = Sizes()
}
