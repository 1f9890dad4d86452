/*
 * Base row holder for the groups list: it exposes the item view's resources and makes subclasses
 * state whether the row is clickable and has a menu.
 */
package com.zentarix.client.ui.groups

import android.content.res.Resources
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.groups.GroupEntry

internal abstract class GroupViewHolder<in GE : GroupEntry>(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    protected val resources: Resources
        get() = itemView.resources

    abstract val isClickable: Boolean

    abstract val isMenuEnabled: Boolean

}
