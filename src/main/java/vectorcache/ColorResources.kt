/*
 * Converts a color resource into a Compose Color, resolved against the context's theme.
 */
package vectorcache

import android.content.Context
import androidx.compose.ui.graphics.Color

object ColorResources {
    fun resourceColor(context: Context, id: Int) =
        Color(context.resources.getColor(id, context.theme))
}
