/*
 * Shows the second-factor confirmation step, bound to the activity-scoped LoginViewModel. Each
 * modalMessage value closes the current dialog and, if not null, opens a new non-cancelable
 * MaterialDialog. Its buttons run the modal's retry and cancel callbacks. A closed dialog passes
 * its modal id to dismissModalIfMatches. The lastDialog variable is shared by both observers, so
 * there is at most one open dialog. That dialog is closed without the callback when the view is
 * destroyed.
 */
package com.zentarix.client.ui.signin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.afollestad.materialdialogs.MaterialDialog
import app.ui.binding.LoginConfirmationBySecondFactorBinding

class TwoFaFragment : Fragment() {

    private val viewModel by activityViewModels<LoginViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binds = LoginConfirmationBySecondFactorBinding.inflate(inflater, container, false)
        binds.lifecycleOwner = viewLifecycleOwner
        binds.setViewModel(viewModel)
        var lastDialog: MaterialDialog? = null
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                // The listener is cleared first, so closing the dialog because the view is gone
                // does not call dismissModalIfMatches.
                lastDialog?.setOnDismissListener(null)
                lastDialog?.dismiss()
                lastDialog = null
            }
        })

        viewModel.modalMessage.observe(viewLifecycleOwner) { modal ->
            lastDialog?.cancel()
            if (modal == null) return@observe
            lastDialog = MaterialDialog.Builder(requireContext()).apply {
                modal.title?.let { title(it) }
                content(modal.body)
                if (modal.isInProgress) {
                    // An in-progress modal gets an indeterminate spinner.
                    progress(true, 0)
                }
                modal.retryAction?.let {
                    positiveText(it.label)
                    onPositive { _, _ ->
                        modal.retryAction.callback.invoke()
                    }
                }
                modal.cancelAction?.let {
                    negativeText(it.label)
                    onNegative { _, _ ->
                        modal.cancelAction.callback.invoke()
                    }
                }

                dismissListener {
                    viewModel.dismissModalIfMatches(modal.id)
                }

                // The back key and outside touches cannot close the dialog. Only its buttons or
                // this fragment's code can.
                cancelable(false)
            }.show()
        }

        return binds.root
    }
}
