/*
 * Backs a ViewPager2 of event tabs, with one fragment per AdCardStyle: common events or face
 * events. setTabs swaps in a new tab list and dispatches a DiffUtil result. Each style's ordinal
 * serves as a stable id, which lets the pager keep, find and drop each tab's fragment.
 */
package app.events.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zentarix.client.ui.events.AdCardStyle
import com.zentarix.client.ui.events.fragments.EventsCommonFragment
import com.zentarix.client.ui.facerecognition.fragments.FaceEventsListFragment

internal class EventsTabsAdapter(
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    /**
     * Pages are added to the host fragment's child manager, so lookups by tag must use this
     * manager.
     */
    private val fragmentManager: FragmentManager = fragment.childFragmentManager

    /**
     * The list stays empty until setTabs is called, so the pager shows no pages before then.
     */
    private var tabs: List<AdCardStyle> = emptyList()

    override fun createFragment(position: Int): Fragment = when (getTab(position)) {
        AdCardStyle.COMMON -> EventsCommonFragment.newInstance()
        AdCardStyle.FACES -> FaceEventsListFragment.newInstance()
    }

    /**
     * FragmentStateAdapter tags fragments "f" plus item id, and each tab's id is its style's
     * ordinal, so a tab keeps its fragment when the list changes.
     */
    fun findFragmentAt(position: Int): Fragment? = fragmentManager
        .findFragmentByTag("f${getItemId(position)}")

    fun getTab(position: Int) = tabs[position]

    override fun getItemCount() = tabs.size

    override fun getItemId(position: Int) = tabs[position].ordinal.toLong()

    /**
     * This must agree with getItemId, or the adapter would treat live fragments as stale and
     * remove them.
     */
    override fun containsItem(itemId: Long) = tabs.any { it.ordinal.toLong() == itemId }

    fun setTabs(availableTabs: List<AdCardStyle>) {
        // Equal lists skip both the diff and the dispatch.
        if (tabs == availableTabs) return
        val diffResult = DiffUtil.calculateDiff(TabsDiffCallback(tabs, availableTabs))
        // Assign before dispatching, because the notifications make the pager read the count and
        // ids from the new list.
        tabs = availableTabs
        diffResult.dispatchUpdatesTo(this)
    }

    private class TabsDiffCallback(
        private val oldList: List<AdCardStyle>,
        private val newList: List<AdCardStyle>
    ) : DiffUtil.Callback() {

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition] == newList[newItemPosition]

        /**
         * A style has no contents beyond its identity, so matched items never produce a change
         * event.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = true

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size
    }
}
