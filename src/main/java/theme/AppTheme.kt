/*
 * Wraps composable content in the app theme. MdcTheme first builds Material colors and typography
 * from the view-based theme. An inner MaterialTheme then swaps the typography's font family for
 * the bundled Roboto faces, and a CompositionLocalProvider tints the overscroll glow with
 * primaryVariant. The nesting order matters: MaterialTheme.typography and MaterialTheme.colors are
 * read inside MdcTheme, so they come from the adapted theme.
 */
package theme

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.OverscrollConfiguration
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.extcam.cameraviewer.R
import com.google.android.material.composethemeadapter.MdcTheme

/**
 * The opt-in is required because LocalOverscrollConfiguration and OverscrollConfiguration are
 * experimental foundation APIs.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ThemedContent(
    content: @Composable () -> Unit
) = MdcTheme {
    // Colors and shapes are not passed here, so they default to the values MdcTheme already
    // provides. Only the font family changes. The glow color is read inside this MaterialTheme, so
    // it is the adapted primaryVariant.
    MaterialTheme(
        typography = MaterialTheme.typography.withFontFamily(FONT_FAMILY),
        content = {
            CompositionLocalProvider(
                LocalOverscrollConfiguration provides OverscrollConfiguration(
                    glowColor = MaterialTheme.colors.primaryVariant
                ),
                content = content
            )
        }
    )
}

// Applies the font family to every text style of the typography.
private fun Typography.withFontFamily(fontFamily: FontFamily): Typography {
    // Each copy keeps the receiver's size, weight, letter spacing and line height, and replaces
    // only fontFamily in all thirteen Typography styles.
    return this.copy(
        h1 = this.h1.copy(fontFamily = fontFamily),
        h2 = this.h2.copy(fontFamily = fontFamily),
        h3 = this.h3.copy(fontFamily = fontFamily),
        h4 = this.h4.copy(fontFamily = fontFamily),
        h5 = this.h5.copy(fontFamily = fontFamily),
        h6 = this.h6.copy(fontFamily = fontFamily),
        subtitle1 = this.subtitle1.copy(fontFamily = fontFamily),
        subtitle2 = this.subtitle2.copy(fontFamily = fontFamily),
        body1 = this.body1.copy(fontFamily = fontFamily),
        body2 = this.body2.copy(fontFamily = fontFamily),
        button = this.button.copy(fontFamily = fontFamily),
        caption = this.caption.copy(fontFamily = fontFamily),
        overline = this.overline.copy(fontFamily = fontFamily)
    )
}

/**
 * Three faces are registered by weight. A style asking for another weight, such as Bold, is
 * resolved by Compose's font matching among these three.
 */
private val FONT_FAMILY = FontFamily(     Font(R.font.roboto_light, FontWeight.Light),
    Font(R.font.roboto_regular, FontWeight.Normal),
    Font(R.font.roboto_medium, FontWeight.Medium)
)
