/*
 * Bundles five Compose text styles for the stories UI into one immutable value. A caller can swap
 * any style by passing it to the constructor or to copy, and the defaults below apply to any style
 * not passed.
 */
package de.dradefen.audiothek.radio.migration.stories.presentation.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/**
 * h1 and h2 share size and weight, and only h1 sets a line height (26.sp); neither sets a color. p
 * and error are both white, centered and spaced 0.4.sp. p adds a black shadow shifted 4 px right
 * and down with blur 4, and uses a 20.sp line height against error's 24.sp. button is black 20.sp
 * text whose 18.sp line height is below its font size.
 */
data class TypographyDefinition(
    val h1: TextStyle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.ExtraBold,
        lineHeight = 26.sp,
    ),
    val h2: TextStyle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.ExtraBold,
    ),
    val p: TextStyle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 20.sp,
        color = Color.White,
        letterSpacing = 0.4.sp,
        shadow = Shadow(
            color = Color.Black,
            offset = Offset(4f, 4f),
            blurRadius = 4f,
        ),
        textAlign = TextAlign.Center,
    ),
    val error: TextStyle = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 24.sp,
        color = Color.White,
        letterSpacing = 0.4.sp,
        textAlign = TextAlign.Center,
    ),
    val button: TextStyle = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 18.sp,
        fontFamily = FontFamily.Default,
        letterSpacing = 0.sp,
        color = Color.Black,
        textAlign = TextAlign.Center,
    )
)
