/*
 * Connects BannerManager's lists to Compose. rememberUpdatedBannerHostState starts a load,
 * collects the mode's list and wraps each Banner as a CloudBannerData. BannerHost shows the first
 * of these through the Banner composable. The action and link handlers run in the composition's
 * coroutine scope with the current Context. Dismissing calls the banner's onDismissed directly.
 */
package com.zentarix.feature.banner.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.zentarix.feature.banner.data.Banner
import com.zentarix.feature.banner.data.BannerColor
import com.zentarix.feature.banner.data.BannerIconType
import com.zentarix.feature.banner.data.BannerManager
import com.zentarix.feature.banner.data.withContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The banner on screen and the one after it.
 */
@Stable
interface BannerHostState {
    /**
     * Either can be null: both when the list is empty, and the next one when there is only one
     * banner.
     */
    val currentBannerData: BannerData?
    val nextBannerData: BannerData?
}

private class ManagerBannerHostState(
    private val banners: List<BannerData>
) : BannerHostState {
    /**
     * The first and second entries of the list, so banners show in the order the manager holds
     * them.
     */
    override val currentBannerData: BannerData? get() = banners.getOrNull(0)
    override val nextBannerData: BannerData? get() = banners.getOrNull(1)
}

/**
 * Host state over the banners that [bannerManager] holds for [mode]; they are loaded when the
 * manager or the mode changes.
 */
@Composable
fun rememberUpdatedBannerHostState(bannerManager: BannerManager, mode: BannerManager.Mode): BannerHostState {
    // Keyed on the manager and the mode, so refresh runs when the composable enters and when
    // either of them changes, not on every recomposition.
    LaunchedEffect(bannerManager, mode) { bannerManager.refresh(mode) }
    // collectAsState starts from the flow's current value, so banners from an earlier load show at
    // once.
    val banners by bannerManager.banners(mode).collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Wrappers are rebuilt only when the list or the Context changes. The scope from
    // rememberCoroutineScope stays the same and is cancelled when this leaves the composition,
    // which ends any handler still running.
    return remember(banners, context) {
        ManagerBannerHostState(banners.map { CloudBannerData(it, context, scope) })
    }
}

/**
 * Runs the banner's suspending handlers in [scope] with [context] set for opening links.
 */
private class CloudBannerData(
    private val banner: Banner,
    private val context: android.content.Context,
    private val scope: CoroutineScope
) : BannerData, Dismissable {
    /**
     * A missing message or action label becomes empty, and an empty label hides the action button
     * in Banner.
     */
    override val message: String get() = banner.message.orEmpty()
    override val actionLabel: String get() = banner.actionLabel.orEmpty()
    override val color: BannerColor get() = banner.color
    /**
     * Banners without an icon type show the info icon.
     */
    override val iconType: BannerIconType get() = banner.iconType ?: BannerIconType.INFO

    override fun performAction() {
        // Launched in the composition's scope, so the handler stops if the host leaves the
        // composition. It runs inside banner.withContext with the Context captured when the
        // wrapper was made.
        scope.launch { banner.withContext(context) { it.performAction(this@CloudBannerData) } }
    }

    override fun dismiss() {
        // Runs at once on the calling thread, not in the scope.
        banner.onDismissed()
    }

    override fun handleLink(link: String) {
        scope.launch { banner.withContext(context) { it.handleLink(this@CloudBannerData, link) } }
    }

    /**
     * Equality goes by banner id, so wrappers rebuilt for a new list equal the old ones for the
     * same banner.
     */
    override fun equals(other: Any?): Boolean = other is CloudBannerData && other.banner.id == banner.id

    override fun hashCode(): Int = banner.id.hashCode()
}

/**
 * Shows the current banner of [hostState] through [banner]; nothing when there is none.
 */
@Composable
fun BannerHost(hostState: BannerHostState, banner: @Composable (BannerData) -> Unit) {
    // Only the current banner is composed; the next one is not drawn here.
    hostState.currentBannerData?.let { banner(it) }
}

@Composable
fun Banner(bannerData: BannerData, modifier: Modifier = Modifier, bannerStyle: BannerStyle = BannerDefaults.bannerStyle()) {
    // One fixed color per BannerColor. The when is exhaustive, so a new BannerColor value won't
    // compile until it gets a color.
    val background = when (bannerData.color) {
        BannerColor.GREEN -> Color(0xFF2E7D32)
        BannerColor.YELLOW -> Color(0xFFF9A825)
        BannerColor.RED -> Color(0xFFC62828)
        BannerColor.NEUTRAL -> Color(0xFF424242)
    }
    // FORCE_DARK is the only mode to match, so text and icons are always white.
    val contentColor = when (bannerStyle.bannerThemeMode) {
        BannerThemeMode.FORCE_DARK -> Color.White
    }
    val shape = when (bannerStyle.bannerShape) {
        BannerShape.DEFAULT -> RectangleShape
        // ROUNDED_CORNERS rounds all four corners with a 12 dp radius.
        BannerShape.ROUNDED_CORNERS -> RoundedCornerShape(12.dp)
    }
    val icon = when (bannerData.iconType) {
        BannerIconType.WARNING -> Icons.Filled.Warning
        BannerIconType.INFO -> Icons.Filled.Info
        BannerIconType.SUCCESS -> Icons.Filled.CheckCircle
    }
    Surface(modifier = modifier.fillMaxWidth(), shape = shape, color = background, contentColor = contentColor) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description, so accessibility services skip it.
            Icon(icon, contentDescription = null)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column whatever width is left after the icon and the close
            // button.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(bannerData.message)
                if (bannerData.actionLabel.isNotEmpty()) {
                    // Its text takes the banner's content color rather than the primary color that
                    // TextButton would otherwise use.
                    TextButton(onClick = bannerData::performAction) {
                        Text(bannerData.actionLabel, color = contentColor)
                    }
                }
            }
            IconButton(onClick = bannerData::dismiss) {
                Icon(Icons.Filled.Close, contentDescription = null)
            }
        }
    }
}
