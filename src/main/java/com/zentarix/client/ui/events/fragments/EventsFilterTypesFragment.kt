/*
 * Shows a full-height bottom sheet of checkable event types, pre-checked from the set of type ids
 * passed in its arguments. The types come from a view model owned by the parent fragment, and each
 * Loaded state rebuilds the list. Toggling a row recounts the checked rows to refresh the toolbar
 * title and the menu. The search button returns the checked ids as a set, and reset returns an
 * empty set; both then close the sheet. filterEvents must be read from the arguments before the
 * state collector starts, because building the rows reads it.
 */
package com.zentarix.client.ui.events.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.ui.binding.EventsFilteredTypesBinding
import com.extcam.cameraviewer.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zentarix.client.simpleui.views.CheckElementView
import com.zentarix.client.ui.events.EventFilterTypesViewModel
import elements.CheckElement
import elements.Element
import elements.SpacerElement
import app.eventtypes.EventType
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class EventsFilterTypesFragment : BottomSheetDialogFragment() {
    companion object {
        const val ARG_FILTER_TYPE = "events_types_filter"
        const val RESPONSE_FILTER_TYPE = "events_types_filter_request"

        /**
         * The input set is stored under ARG_FILTER_TYPE, the same key the result bundle uses, so
         * the caller reads both with one key.
         */
        fun newInstance(checkedEvents: Set<String>): EventsFilterTypesFragment {
            return EventsFilterTypesFragment().apply {
                arguments = bundleOf(ARG_FILTER_TYPE to checkedEvents)
            }
        }
    }

    private var binding: EventsFilteredTypesBinding? = null
    /**
     * The view model belongs to the parent fragment, so this sheet must be shown as a child
     * fragment; requireParentFragment throws otherwise.
     */
    private val viewModel by viewModels<EventFilterTypesViewModel>(ownerProducer = ::requireParentFragment)

    /**
     * This is assigned in onViewCreated, and reading it before then throws.
     */
    private lateinit var filterEvents: Set<String>

    /**
     * The binding is non-null only between onCreateView and onDestroyView; calling this outside
     * that window throws.
     */
    private fun getBinding(): EventsFilteredTypesBinding {
        return binding!!
    }

    /**
     * Rows take their checked state from filterEvents, so each Loaded emission resets the checks
     * to the argument set.
     */
    private fun updateEventsTypesList(eventsTypes: List<EventType>) {
        val elements = eventsTypes
            .map {
                CheckElement(
                    id = it.type,
                    label = it.name,
                    checked = filterEvents.contains(it.type),
                    onCheckedChange = {_, _ -> updateSelectionCount()}
                )
            }

        val bottomPadding = resources.getDimension(R.dimen.events_filtered_bottom_space).toInt()

        // A spacer keeps the last entry clear of the bottom button
        getBinding().eventsList.setValues(elements + SpacerElement(bottomPadding))

        updateTitle(filterEvents.size)
    }

    private fun updateSelectionCount(){
        val list = getBinding().eventsList
        // Only rows whose view is a checked CheckElementView are counted, so the spacer never
        // counts; with 3 of 5 types checked, this gives 3.
        val valueNumber = list.items.count { ( it.second as? CheckElementView)?.checked ?: false}
        updateTitle(valueNumber)
    }

    private fun updateTitle(numberOfSelections: Int){
        // A count of zero shows the "all" string, because an empty selection means no filtering.
        val title = getString(if ( numberOfSelections == 0 ) R.string.events_filtered_types_all else R.string.events_filtered_selected_num, numberOfSelections)
        getBinding().toolbar.title = title

        val menu = getBinding().toolbar.menu

        // Menu items in group 0 are enabled only while at least one row is checked.
        menu.setGroupEnabled(0, numberOfSelections!=0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = EventsFilteredTypesBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding keeps the destroyed view hierarchy from being held.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stretch the bottom sheet to the full height
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheet ->
            val layoutParams = bottomSheet.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            bottomSheet.layoutParams = layoutParams
        }

        // If the argument is missing or is not a set, this falls back to an empty set.
        filterEvents = arguments?.get(ARG_FILTER_TYPE) as? Set<String> ?: setOf()
        getBinding().toolbar.setNavigationOnClickListener { dismiss() }
        getBinding().searchEventBtn.setOnClickListener {
            val checkedEventsTypeList = getBinding()
                .eventsList
                .items
                .filter { (it.second as? CheckElementView)?.checked ?: false }
                .map { (it.first as Element).id }
            setFragmentResult(RESPONSE_FILTER_TYPE, bundleOf(ARG_FILTER_TYPE to checkedEventsTypeList.toSet()))
            dismiss()
        }
        getBinding().toolbar.menu.findItem(R.id.reset).setOnMenuItemClickListener {
            getBinding()
                .eventsList
                .items
                .mapNotNull { it.second as? CheckElementView }
                .forEach { it.checked = false }
            // An empty set tells the caller that every type is allowed.
            setFragmentResult(RESPONSE_FILTER_TYPE, bundleOf(ARG_FILTER_TYPE to setOf<String>()))
            dismiss()
            // Returning true marks the menu click as handled.
            true
        }

        // Only Loaded states reach the list, and collection pauses whenever the view lifecycle
        // drops below STARTED.
        viewModel.state
            .filterIsInstance<EventFilterTypesViewModel.ViewState.Loaded>()
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .map { it.types }
            .onEach(::updateEventsTypesList)
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            // The sheet opens expanded and skips the collapsed state, so dragging it down
            // dismisses it.
            behavior.isFitToContents = true
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun getTheme() = R.style.ThemeOverlay_Zentarix_BottomSheetDialog
}
