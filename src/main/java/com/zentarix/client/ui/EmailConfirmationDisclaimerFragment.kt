/*
 * Shows the email-confirmation disclaimer: a text with a tappable link and a resend button.
 * Tapping the link calls onDisclaimerDismiss on the injected use case, then
 * FeedbackController.launch. Resend starts a coroutine in lifecycleScope that sends a confirmation
 * message while a cancellable progress dialog is shown, and cancelling that dialog cancels the
 * job. When the job ends, the progress dialog closes; a NetworkError is logged and shown in an
 * error dialog, and retry from either dialog calls the same request method again.
 */
package com.zentarix.client.ui

import android.os.Bundle
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.ui.binding.EmailConfirmationMessageBinding
import com.extcam.cameraviewer.R
import com.zentarix.sdk.network.data.error.NetworkError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.android.ext.android.inject
import settings.EmailConfirmationBannerUseCase

class EmailConfirmationDisclaimerFragment : Fragment() {

    private val confirmationService by inject<EmailConfirmationBannerUseCase>()
    private val disclaimerRepository by inject<Logger>()

    /**
     * The View argument is never read, so retries pass null. The job is launched before the
     * progress dialog is built because the dialog's cancel callback captures it.
     */
    private fun onEmailConfirmationRequest(
        v: View?
    ) {
        // Failures are reported through invokeOnCompletion below
        val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
        // The empty handler keeps a failure from reaching the default uncaught-exception handler,
        // so the completion callback below is the only place it surfaces.
        val job = lifecycleScope.launch(exceptionHandler) {
            val email =
                confirmationService.sendEmailConfirmationMessage()
            DialogHelper.showYesNoDialog(
                requireContext(),
                getString(R.string.email_confirmation_message_sent_title),
                getString(R.string.email_confirmation_message_sent_body, email.login),
                getString(R.string.email_confirmation_retry),
                getText(android.R.string.ok)
            ) { onEmailConfirmationRequest(null) }
        }

        val progressDialog =
            DialogHelper.buildCancellableDialog(
                requireContext(), R.string.email_confirmation_modal_title, getString(
                    R.string.faces_wait
                ), { job.cancel() }, true, false
            )

        progressDialog.show()
        // If the job has already finished, this callback runs at once. A cancellation or any error
        // other than NetworkError only closes the progress dialog.
        job.invokeOnCompletion {
            progressDialog.cancel()
            val error = it
            if (error is NetworkError) {
                disclaimerRepository.logError(error)
                DialogHelper.showErrorDialog(
                    requireContext(),
                    Integer.MAX_VALUE,
                    getString(R.string.email_confirmation_message_not_sent_body),
                    R.string.email_confirmation_message_not_sent_title,
                    object : DialogHelper.DialogListenerAdapter() {
                        override fun onRetry() {
                            onEmailConfirmationRequest(null)
                        }
                    },
                    R.string.email_confirmation_retry,
                    android.R.string.ok,
                    true
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding =
            EmailConfirmationMessageBinding.inflate(inflater, container, false)
        val textBuilder = SpannableStringBuilder()
        textBuilder.append(getString(R.string.email_confirmation_body_start))
            .append(" ")

        val cs = object : ClickableSpan() {
            override fun onClick(widget: View) {
                confirmationService.onDisclaimerDismiss()
                FeedbackController.launch(
                    requireContext()
                )
            }
        }
        // With a start text of "Please", the builder holds "Please " (7 chars), so the link span
        // begins at 7.
        val start = textBuilder.length
        textBuilder.append(getString(R.string.email_confirmation_end))
        val end = textBuilder.length
        textBuilder.setSpan(
            cs,
            start,
            end,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The period goes after end, so the exclusive span end leaves it out of the link.
        textBuilder.append(".")
        binding.emailConfirmationDisclaimerText.text =
            SpannedString(textBuilder)
        // Without LinkMovementMethod the ClickableSpan never receives taps.
        binding.emailConfirmationDisclaimerText.movementMethod =
            LinkMovementMethod()
        binding.emailConfirmationResend.setOnClickListener { v: View ->
            onEmailConfirmationRequest(v)
        }

        return binding.rootView
    }

    companion object {
        fun createFragment() = EmailConfirmationDisclaimerFragment()
    }
}
