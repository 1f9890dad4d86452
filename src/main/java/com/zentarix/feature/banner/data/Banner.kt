/*
 * Base for a displayable banner: subclasses supply the content and dismissal hook, while this
 * class opens links and by default dismisses on action. The context used to start activities
 * exists only between setContext and resetContext, so openLink must run inside that window or the
 * context getter throws IllegalStateException.
 */
package com.zentarix.feature.banner.data

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zentarix.feature.banner.ui.Dismissable

abstract class Banner {
    companion object {
        private const val DEFAULT_SCHEME = "https"
    }

    abstract val id: String
    abstract val message: String?
    abstract val actionLabel: String?
    abstract val iconType: BannerIconType?
    abstract val color: BannerColor

    private var _context: Context? = null

    protected val context: Context
        get() = _context ?: throw IllegalStateException("Context was not specified")

    open suspend fun handleLink(dismissable: Dismissable, link: String) {
        openLink(link)
    }

    open suspend fun performAction(dismissable: Dismissable) {
        dismissable.dismiss()
    }

    abstract fun onDismissed()

    private fun parseLink(link: String): Uri {
        var uri = Uri.parse(link)
        // A link with no scheme is given https before being viewed.
        if (uri.scheme.isNullOrEmpty()) {
            uri = uri.buildUpon().scheme(DEFAULT_SCHEME).build()
        }
        return uri
    }

    protected fun openLink(link: String): Boolean {
        val uri = parseLink(link)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    @PublishedApi
    internal fun resetContext() {
        _context = null
    }

    @PublishedApi
    internal fun setContext(context: Context) {
        _context = context
    }
}
