/*
 * Wraps the AndroidX calls for laying a screen out under the system bars.
 * setDecorFitsSystemWindows(false) lets the content draw behind the status and navigation bars,
 * and an insets listener on the content view pads it back by the bars' sizes. The two steps belong
 * together: enabling alone leaves content hidden under the bars. SystemBars adds hiding the status
 * bar and undoing the first step.
 */
package com.zentarix.client.utility

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Window helpers of the screens: drawing the content under the system bars (edge to edge) and
 * padding the content by the bars' insets. The callers name one step in several words; each
 * name is one of the two steps, "prepare" (draw under the bars) and "apply" (pad by the insets).
 */
object WindowUtils {

    @JvmStatic fun enableEdgeToEdge(activity: Activity) = EdgeToEdgeHelper.enableEdgeToEdge(activity)
    @JvmStatic fun applyWindowInsets(activity: Activity) = EdgeToEdgeHelper.applyWindowInsets(activity)

    object EdgeToEdgeHelper {
        // false lets the decor view lay out behind the bars; disable passes true to undo it.
        @JvmStatic fun enableEdgeToEdge(activity: Activity) = WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        @JvmStatic fun disable(activity: Activity) = WindowCompat.setDecorFitsSystemWindows(activity.window, true)
        @JvmStatic fun setupEdgeToEdge(activity: Activity) = enableEdgeToEdge(activity)
        @JvmStatic fun prepareWindow(activity: Activity) = enableEdgeToEdge(activity)
        @JvmStatic fun prepare(activity: Activity) = enableEdgeToEdge(activity)
        @JvmStatic fun enable(activity: Activity) = enableEdgeToEdge(activity)
        @JvmStatic fun setupWindow(activity: Activity) = enableEdgeToEdge(activity)
        @JvmStatic fun setUpActivityWindow(activity: Activity) = enableEdgeToEdge(activity)
        @JvmStatic fun applyEdgeToEdge(activity: Activity) = enableEdgeToEdge(activity)
        @JvmStatic fun setUpStatusBar(activity: Activity) = enableEdgeToEdge(activity)

        /** Pads the activity's content view by the system bars' insets. */
        @JvmStatic fun applyWindowInsets(activity: Activity) = applyEdgeToEdge(activity.findViewById<View>(android.R.id.content))
        // Each of these installs the same listener on the content view. A view holds one such
        // listener, so calling two of them replaces it rather than padding twice.
        @JvmStatic fun applyWindow(activity: Activity) = applyWindowInsets(activity)
        @JvmStatic fun applyTo(activity: Activity) = applyWindowInsets(activity)
        @JvmStatic fun applyInsets(activity: Activity) = applyWindowInsets(activity)
        @JvmStatic fun setupInsets(activity: Activity) = applyWindowInsets(activity)
        @JvmStatic fun adjustActivityWindow(activity: Activity) = applyWindowInsets(activity)
        @JvmStatic fun updateSystemBars(activity: Activity) = applyWindowInsets(activity)
        @JvmStatic fun configureSystemBars(activity: Activity) = applyWindowInsets(activity)
        @JvmStatic fun setUpNavigationBar(activity: Activity) = applyWindowInsets(activity)

        /** Pads the view by the system bars' insets whenever they change. */
        @JvmStatic fun applyEdgeToEdge(view: View) = ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // This replaces any padding the layout gave the view. For example, bar insets of 0,
            // 63, 0, 126 px become exactly that padding.
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            // The insets are returned unchanged, not consumed.
            insets
        }

        /** Asks for the insets again, so that the view is padded by the current ones. */
        @JvmStatic fun restoreEdgeToEdge(view: View) = ViewCompat.requestApplyInsets(view)

        // Changes only the color of the status bar icons: true gives dark icons for a light
        // background. It does not change whether content draws under the bars.
        @JvmStatic fun setLightStatusBars(activity: Activity, light: Boolean) {
            WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars = light
        }
    }

    object SystemBars {
        /**
         * Only the status bar is hidden; the navigation bar stays, and no behavior for bringing
         * the bar back is set here.
         */
        @JvmStatic fun hideStatusBar(activity: Activity) =
            WindowCompat.getInsetsController(activity.window, activity.window.decorView).hide(WindowInsetsCompat.Type.statusBars())

        /**
         * Undoes enableEdgeToEdge; an insets listener installed earlier stays on the content view.
         */
        @JvmStatic fun disableExtendingContentUnderBars(activity: Activity) = EdgeToEdgeHelper.disable(activity)
    }
}
