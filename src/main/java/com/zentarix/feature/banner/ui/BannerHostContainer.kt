/*
 * Hosts the banner Compose UI inside an Android view. Content draws nothing until setBannerManager
 * has set both a manager and a mode. bannerThemeMode and bannerShape are plain fields read during
 * composition, so changing only them does not recompose the view. Each banner that BannerHost
 * passes in is styled from these two fields.
 */
package com.zentarix.feature.banner.ui

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.unit.dp
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.feature.banner.data.BannerManager

class BannerHostContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {

    private var _bannerManager by mutableStateOf<BannerManager?>(null)
    private var _mode by mutableStateOf<BannerManager.Mode?>(null)

    var bannerThemeMode: BannerThemeMode = BannerThemeMode.FORCE_DARK

    var bannerShape: BannerShape = BannerShape.DEFAULT

    @Composable
    override fun Content() {
        val bannerManager = _bannerManager ?: return
        val mode = _mode ?: return

        // Rounded banners get 16 dp of padding on all sides, and default banners get none.
        val bannerPadding = when (bannerShape) {
            BannerShape.DEFAULT -> 0.dp
            BannerShape.ROUNDED_CORNERS -> 16.dp
        }

        AppTheme {
            BannerHost(hostState = rememberUpdatedBannerHostState(bannerManager, mode)) { data ->
                val style = BannerDefaults.bannerStyle(
                    bannerShape = bannerShape,
                    bannerThemeMode = bannerThemeMode
                )

                Banner(
                    bannerData = data,
                    modifier = Modifier.padding(bannerPadding),
                    bannerStyle = style
                )
            }
        }
    }

    /**
     * Writing these Compose state fields recomposes Content, so a later call replaces the manager
     * and mode shown.
     */
    fun setBannerManager(
        bannerManager: BannerManager,
        mode: BannerManager.Mode
    ) {
        _bannerManager = bannerManager
        _mode = mode
    }

}
