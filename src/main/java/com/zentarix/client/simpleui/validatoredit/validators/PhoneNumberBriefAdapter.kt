/*
 * Backs a phone-number dropdown: it keeps the full list and the visible subset, shows each entry's
 * number in the first text and its name in the second, and ranks matches with PhoneNumberRanker
 * during filtering. Filtering stores the last non-blank query with its ranked results in cache, so
 * a query that extends it rescans only those results. setItems swaps the data and replays the
 * cached query so the visible list reflects the new items.
 */
package com.zentarix.client.simpleui.validatoredit.validators

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import app.archive.PhoneNumberBrief
import ui.binding.ConstraintTextBinding
import com.zentarix.client.simpleui.validatoredit.PromptItemAdapter
import com.zentarix.client.simpleui.validatoredit.ValidatorViewPromptItem
import com.zentarix.client.simpleui.validatoredit.model.PhoneNumberBriefWrapper
import com.zentarix.client.simpleui.validatoredit.model.PhoneNumberBriefWrapper.CREATOR.wrap
import java.util.concurrent.atomic.AtomicReference

internal class PhoneNumberBriefAdapter(
    context: Context,
    items: List<PhoneNumberBrief>,
    text: String?,
    aliases: Set<Char>
) : PromptItemAdapter(context, items.map { it.wrap() }) {

    private val matcher: ValueScorer<PhoneNumberBrief> = PhoneNumberRanker(text, aliases)

    private var allItems: List<PhoneNumberBrief> = items
    // Starts equal to allItems and is replaced by each filter result; every position passed in
    // indexes this list.
    private var visibleItems: List<PhoneNumberBrief> = items

    override fun getPromptItem(position: Int): ValidatorViewPromptItem {
        return visibleItems[position].wrap()
    }

    override fun getItem(position: Int): PhoneNumberBriefWrapper {
        return visibleItems[position].wrap()
    }

    fun setItems(items: List<PhoneNumberBrief>) {
        allItems = items
        visibleItems = items
        notifyDataSetChanged()
        // Clearing the cache before refiltering makes the replayed query start from the new
        // allItems instead of narrowing stale results.
        synchronized(filter.cache) { filter.cache.getAndSet(null) }?.first?.let { constraint ->
            filter.filter(constraint)
        }
    }

    override fun getCount(): Int = visibleItems.size

    override fun getFilter(): Filter = filter

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row by binding it and inflates a new row only when none is given.
        val binding = convertView?.let(ConstraintTextBinding::bind)
            ?: ConstraintTextBinding.inflate(LayoutInflater.from(context), parent, false)
        val item = visibleItems[position]
        binding.secondText.text = item.name
        binding.firstText.text = item.number
        return binding.root
    }

    private val filter = object : Filter() {

        val cache: AtomicReference<Pair<String, List<PhoneNumberBrief>>?> = AtomicReference()

        private fun filterCandidates(constraint: String): List<PhoneNumberBrief> {
            if (constraint.isBlank()) {
                return allItems
            }
            // If the new query extends the cached one, e.g. cached "12" and new "123", only the
            // cached matches are scored; otherwise every item is.
            val candidates = synchronized(cache) {
                cache.get()?.takeIf { (cacheQuery, _) ->
                    constraint.startsWith(cacheQuery)
                }?.second ?: allItems
            }
            return candidates
                .mapNotNull { item ->
                    val score = matcher.score(constraint, item)
                    // A negative score drops the item.
                    score.takeIf { it >= 0 }?.let {
                        item to it
                    }
                }
                .groupBy(Pair<PhoneNumberBrief, Int>::second, Pair<PhoneNumberBrief, Int>::first)
                .toList()
                .sortedBy(Pair<Int, List<PhoneNumberBrief>>::first)
                .flatMap(Pair<Int, List<PhoneNumberBrief>>::second)
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val query = constraint?.toString().orEmpty()
            val items = filterCandidates(query)
            synchronized(cache) {
                // A blank query clears the cache so the next query starts from all items.
                if (query.isNotBlank()) {
                    cache.set(query to items)
                } else {
                    cache.set(null)
                }
            }
            return FilterResults().apply {
                values = items
                count = items.size
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            @Suppress("UNCHECKED_CAST")
            val result = results?.values as List<PhoneNumberBrief>?
                ?: emptyList()

            visibleItems = result

            // An empty result invalidates the data set instead of only reporting a change.
            if (result.isNotEmpty()) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }
}
