/*
 * Renders a headline and an optional subline as colored blocks stacked in a column, inside a box
 * that takes three quarters of the available space. Each color parameter is a color string; when
 * it is null, a StoryTheme color is used instead: primary and onPrimary for the head, secondary
 * and onSecondary for the sub. The head block appears whenever headText is non-null, even if it is
 * empty, while the sub block also needs non-empty text.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme.StoryTheme

@Composable
fun StyledText(
    modifier: Modifier = Modifier,
    headText: String? = null,
    headTextColor: String? = null,
    headTextBackgroundColor: String? = null,
    subText: String? = null,
    subTextColor: String? = null,
    subTextBackgroundColor: String? = null,
    textAlignment: Alignment? = null
) {
    // A non-null string goes through parseColor, which accepts forms such as "#RRGGBB" or
    // "#AARRGGBB" and throws IllegalArgumentException for text it cannot parse, so only null
    // selects the theme color.
    val headBackgroundColor = if (headTextBackgroundColor != null) {
        Color(android.graphics.Color.parseColor(headTextBackgroundColor))
    } else {
        StoryTheme.colors.primary
    }
    val headTextColorValue = if (headTextColor != null) {
        Color(android.graphics.Color.parseColor(headTextColor))
    } else {
        StoryTheme.colors.onPrimary
    }

    val subBackgroundColor = if (subTextBackgroundColor != null) {
        Color(android.graphics.Color.parseColor(subTextBackgroundColor))
    } else {
        StoryTheme.colors.secondary
    }
    val subTextColorValue = if (subTextColor != null) {
        Color(android.graphics.Color.parseColor(subTextColor))
    } else {
        StoryTheme.colors.onSecondary
    }

    // A null alignment falls back to TopCenter, which places the inner box inside the shrunken
    // outer box.
    val contentAlignment = if (textAlignment != null) {
        textAlignment
    } else {
        Alignment.TopCenter
    }


    // The caller's modifier runs first, then fillMaxSize(.75f) takes 75% of the incoming maximum
    // width and height; a 400 by 800 dp constraint gives 300 by 600 dp.
    Box(
        modifier = modifier.fillMaxSize(.75f),
        contentAlignment = contentAlignment
    ){

        Box(
            modifier = Modifier
                .padding(
                    vertical = StoryTheme.dimensions.space.space1000,
                ),
            contentAlignment = Alignment.TopStart
        ) {
            Column (
                modifier = Modifier
                    .padding(StoryTheme.dimensions.space.space400),
                verticalArrangement = Arrangement.spacedBy(StoryTheme.dimensions.space.space0),
                horizontalAlignment = Alignment.Start
            ) {

                // Bereich 1

                headText?.let{
                    // This Box wraps its content, so the background covers only the text plus its
                    // space200 padding, not the full column width.
                    Box(
                        modifier = Modifier
                            .background(headBackgroundColor),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // uppercase() is locale-invariant, so the headline is capitalized the same
                        // way on every device language.
                        Text(
                            modifier = Modifier
                                .padding(StoryTheme.dimensions.space.space200),
                            text = headText.uppercase(),
                            color = headTextColorValue,
                            style = StoryTheme.typography.h1
                        )
                    }
                }

                // Bereich 2

                if (subText != null && subText.isNotEmpty()){
                    // Unlike the head block, this block centers its text.
                    Box(
                        modifier = Modifier
                            .background(subBackgroundColor),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            modifier = Modifier
                                .padding(StoryTheme.dimensions.space.space200),
                            text = subText,
                            color = subTextColorValue,
                            style = StoryTheme.typography.h2
                        )
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun PreviewStyledTextFields() {

    // The embedded newline forces a break in the headline, and because no colors are passed, the
    // preview shows only theme colors.
    StyledText(
        headText = "Ob Live-Radio, Events oder  Nachrichten aus Deiner Region \n" +
                "– wir sind immer bei Dir.",
        subText ="Klangwelt bringt Dir die Stimmen & Geschichten, die Du liebst.",
        textAlignment = Alignment.TopCenter
    )

}
