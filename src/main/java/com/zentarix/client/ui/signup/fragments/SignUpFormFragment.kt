/*
 * Builds a sign-up form from the view model's map of form fields and keeps the two in sync. On the
 * first rows emission for a view, configureUi turns each field into UI elements by type and gives
 * them to the form view. It then wires text, radio, switch and submit listeners. Each listener
 * copies the new value into a copy of the matching FormField and passes it to the view model's
 * onRowChanged. Later emissions only refresh error display. The view model's progress and error
 * streams drive a busy dialog and message dialogs, and each error is cleared in the view model
 * after it is shown.
 */
package com.zentarix.client.ui.signup.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.SignUpFormFragmentBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.extcam.cameraviewer.R
import com.zentarix.client.simpleui.InputType
import com.zentarix.client.simpleui.addTextChangedListener
import com.zentarix.client.simpleui.applyDefaultColors
import com.zentarix.client.simpleui.findElementById
import com.zentarix.client.simpleui.setButtonClickListener
import com.zentarix.client.simpleui.setButtonEnabled
import com.zentarix.client.simpleui.setElementError
import com.zentarix.client.simpleui.setSwitchCheckListener
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.ui.StickyProgressDialog
import com.zentarix.client.ui.signup.SignUpViewModel
import com.zentarix.client.ui.signup.SignUpViewModelFactory
import com.zentarix.client.utility.PlaceholderStrings
import com.zentarix.client.utility.TextWatcherAdapter
import com.zentarix.client.utility.WebUrlBuilder
import com.zentarix.sdk.network.data.error.PasswordVulnerabilityError
import com.zentarix.sdk.network.data.error.UsersExistsError
import com.zentarix.sdk.network.data.v5.SignUpFormRow
import form.FormField
import app.device.PropertyHolder
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import logging.Logger
import org.koin.core.qualifier.named
import elements.ButtonElement
import elements.Element
import elements.IdElement
import elements.RadioElement
import elements.SwitchElement
import elements.TextBlockElement
import elements.TextInputElement
import java.util.Locale

/**
 * Shows sign up form.
 */
class SignUpFormFragment : Fragment(), Observer<Map<String, FormField>> {

    /**
     * Cast on first use, so the hosting activity must be a BaseActivity or the first access throws
     * ClassCastException.
     */
    private val baseActivity by lazy { activity as BaseActivity }
    /**
     * Shared by every radio button: stores the chosen option's id as the value of the row named by
     * the button's group id.
     */
    private val radioListener: (RadioElement, Boolean) -> Unit = { el, _ ->
        updateRowValue(el.group.id, el.id)
    }

    /**
     * Non-null only between onCreateView and onDestroyView; _binding throws NullPointerException
     * if read outside that window.
     */
    private var binding: SignUpFormFragmentBinding? = null
    private val _binding get() = binding!!
    /**
     * The dialog currently shown while a request is in progress, kept so that the same instance
     * can be dismissed when progress ends.
     */
    private var loadingDialog: MaterialDialog? = null
    private val logger: Logger by inject()
    private val dialogController by lazy { StickyProgressDialog(baseActivity) }

    private lateinit var signUpViewModel: SignUpViewModel

    /**
     * Reset in onDestroyView so that a recreated view builds the form again on its next emission.
     */
    @Volatile
    private var configured = false
    private var controlsByName: Map<String, Element>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SignUpFormFragmentBinding.inflate(inflater, container, false)

        signUpViewModel = ViewModelProvider(this, SignUpViewModelFactory())
            .get(SignUpViewModel::class.java)

        // Back press closes the whole hosting activity rather than popping the fragment; the
        // callback is tied to the view lifecycle, so it is removed with the view.
        requireActivity().onBackPressedDispatcher
            .addCallback(viewLifecycleOwner) {
                activity?.finish()
            }

        // Observing with the view lifecycle stops deliveries after onDestroyView, when binding has
        // become null.
        signUpViewModel.rows.observe(viewLifecycleOwner, this)
        return _binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        configured = false
    }

    /**
     * Only the first non-null emission for each view builds the form, and the configured flag keeps it from
     * being built again. Later emissions only update error display, so listeners are not added
     * twice and typed text is kept.
     */
    override fun onChanged(rows: Map<String, FormField>) {
        rows ?: return
        if (!configured) {
            configured = true
            configureUi(rows)
            return
        }

        // for further updates, just update rows
        rows.forEach { (name, row) ->
            val element = _binding.signUpForm.items.findElementById(name) ?: return@forEach

            // Resolves the field's error to its string resource; null means the field has no
            // error.
            val errorText =
                row.error
                    ?.let { e -> getString(e.resId) }
            // Radio groups are IdElements: for them an incoming error is removed from the row and
            // default colors are restored instead of showing text, while other elements show or
            // clear the error text.
            if (element.first is IdElement) {
                if (errorText != null) {
                    clearRowError((element.first as IdElement).id)
                    element.applyDefaultColors()
                }
            } else {
                element.setElementError(errorText)
            }
        }
    }

    private fun configureUi(rows: Map<String, FormField>) {
        logger.debug("SignUpFormFragment configureUi")
        val elements: List<Element> = buildFormRows(rows)
        _binding.signUpForm.setValues(elements)

        // store the value of each text input when it changes
        elements.forEach { el ->
            val elementName = el.id ?: return@forEach
            if (el is TextInputElement) {
                val textElement = _binding.signUpForm.items.findElementById(elementName)
                    ?.let { (it.first as? TextInputElement ?: return@let null) to it.second }
                // Each text input gets a watcher that writes every change into its row; the !!
                // throws if the form view holds no TextInputElement with that id.
                textElement!!.addTextChangedListener(FieldTextWatcher(elementName))
            }
        }
        controlsByName = elements.mapNotNull { el -> el.id?.let { name -> name to el } }.toMap()
        _binding.signUpForm.onRadioChecked = radioListener

        // The rows must produce a button element with this id, otherwise configuring the UI
        // throws.
        val submitButton = _binding.signUpForm.items.findElementById("submit_button")
            ?.let { (it.first as? ButtonElement ?: return@let null) to it.second }!!
        submitButton.setButtonClickListener { signUpViewModel.submitForm() }
        // The submit button is enabled only while the agreement LiveData reports true.
        signUpViewModel.agreementAccepted.observe(viewLifecycleOwner) {
            submitButton.setButtonEnabled(it)
        }
        // The switch listener is attached only when the view model requires agreement; a missing
        // switch is skipped without error.
        if (signUpViewModel.agreementRequired) {
            _binding.signUpForm.items
                .findElementById("agreement_switch")
                ?.let { (it.first as? SwitchElement ?: return@let null) to it.second }
                ?.setSwitchCheckListener { _, isChecked ->
                    updateRowValue("agreement_switch", isChecked)
                }
        }

        signUpViewModel.userState.inProgress.observe(viewLifecycleOwner) { value ->
            val busyIndicator = dialogController
            // True creates a request dialog from the activity and shows it; false dismisses the
            // stored dialog and drops the reference.
            loadingDialog = if (value) {
                baseActivity
                    .createRequest<Any>()
                    .create()
                    ?.also { busyIndicator?.show(it) }
            } else {
                val shownDialog = loadingDialog
                if (shownDialog != null && busyIndicator != null) {
                    busyIndicator.dismiss(shownDialog)
                }
                null
            }
        }
        signUpViewModel.userState.error.observe(viewLifecycleOwner) target@{ error ->
            logger.debug("ERR_HUNT onError?")
            // Null means there is no error to show.
            error ?: return@target
            logger.debug("ERR_HUNT onError!!")
            val baseActivity = baseActivity
            // Weak-password and existing-user errors get their own titles; any other error uses
            // the generic title with the activity's error message.
            when (error) {
                is PasswordVulnerabilityError ->
                    baseActivity.showMessageDialog(
                        baseActivity.getString(R.string.errPasswordIsWeakTitle),
                        baseActivity.getErrorMessage(error)
                    )

                is UsersExistsError -> baseActivity.showMessageDialog(
                    baseActivity.getString(R.string.errTitleAlreadyExists),
                    PlaceholderStrings.getString(R.string.errMsgAlreadyExists, requireContext())
                )

                else -> baseActivity.showMessageDialog(
                    baseActivity.getString(R.string.errTitleUnknownError),
                    baseActivity.getErrorMessage(error)
                )
            }
            logger.debug("ERR_HUNT reset error")
            // Clearing the state after display keeps the same error from being shown again,
            // because LiveData redelivers its current value when an observer is attached.
            signUpViewModel.clearUserState()
        }
    }

    private fun findRow(name: String, ): FormField {
        // Reads the latest rows snapshot and throws IllegalStateException if rows has no value yet
        // or lacks this name.
        return signUpViewModel.rows.value?.get(name) ?: error("Unexpected id: $name")
    }

    private fun clearRowError(key: String) {
        // Rows are changed by sending a modified copy back to the view model, not by mutating them
        // in place.
        signUpViewModel.onRowChanged(findRow(key).copy(error = null))
    }

    private fun updateRowValue(name: String, value: Any?) {
        signUpViewModel.onRowChanged(
            findRow(name).copy(value = value)
        )
    }

    /**
     * Sends the full current text on every change, not just the edited part; null text becomes a
     * null value.
     */
    inner class FieldTextWatcher(private val id: String) : TextWatcherAdapter() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
            updateRowValue(id, s?.toString())
    }

    private fun buildFormRows(
        rows: Map<String, FormField>,
    ): List<Element> {
        // Only the language part of the injected Locale is used, for example "en" for en_US, as
        // the key into each row's localized maps.
        val langCode = getKoin().get<Locale>().language
        // Keeps the map's iteration order; unknown types produce no elements, while radio rows can
        // produce several.
        return rows.values.flatMap { row ->
            when (row.row.type) {
                "string",
                "email",
                "phone",
                "password" ->
                    listOf(row.row.buildInputElement(langCode))

                "switch" -> {
                    listOf(row.row.buildAgreementRow())
                }

                "radio" -> buildRadioRows(row.row, langCode)

                "button" ->
                    listOf(
                        ButtonElement(
                            row.row.name,
                            getString(R.string.vSignUp_btnSignUp)
                        )
                    )

                else -> null
            }.orEmpty()
        }
    }

    private fun buildRadioRows(
        row: SignUpFormRow,
        language: String
    ): List<Element>? {
        // Maps each option value to its localized label, or to an empty string when no label
        // exists for the language; a row without options produces no elements.
        val options = row.options?.associate {
            it.value to it.value.localized(
                it.localizedName,
                language
            ).orEmpty()
        } ?: return null
        val title = row.name.localized(row.localizedName, language)
        val hint = row.name.localized(row.localizedPlaceholder, language)
        // The text block is added only if a title or a hint exists.
        val hintElement = listOf(title, hint)
            .filterNotNull().takeIf { it.isNotEmpty() }
            ?.let { TextBlockElement(title = title, text = hint) }
        // The IdElement named after the row is the group each RadioElement points to, and its id
        // is what radioListener uses as the row name.
        val radioGroup = IdElement(row.name)
        val elements = options.map { (key, title) ->
            RadioElement(key, title, radioGroup)
        }
        // Order: the optional text block, then the group marker, then one radio per option.
        return (listOfNotNull(hintElement, radioGroup) + elements)
    }

    /**
     * The switch text is HTML built from the terms string, filled with terms and privacy URLs for
     * the current app version, then parsed so that the links render.
     */
    private fun SignUpFormRow.buildAgreementRow() = SwitchElement(
        id = name,
        title = getString(R.string.vSignUp_txtAgree),
        text = getKoin().get<PropertyHolder<String>>(named("AppVersionHolder")).value.let { appVer ->
            val agreeText = String.format(
                getString(R.string.vSignUp_txtTerms),
                WebUrlBuilder.getTosUrl(requireContext(), appVer),
                WebUrlBuilder.getPrivacyUrl(requireContext(), appVer),
            )
            HtmlCompat.fromHtml(agreeText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    )

    companion object {

        // required is nullable, so only an explicit true marks the field mandatory; "string" and
        // "phone" both fall back to plain text input.
        private fun SignUpFormRow.buildInputElement(
            language: String,
        ) =
            TextInputElement(
                id = name,
                title = name.localized(localizedName, language).orEmpty(),
                isMandatory = required == true,
                inputType = when (type) {
                    "email" -> InputType.EMAIL
                    "password" -> InputType.PASSWORD
                    else -> InputType.TEXT
                },
                hint = name.localized(localizedPlaceholder, language),
                maxLength = maxLength,
            )

        // The receiver string is not used; the lookup returns the map's entry for the language, or
        // null when the map or the entry is missing.
        private fun String.localized(
            map: Map<String, String>?,
            language: String
        ): String? = map?.get(language)
    }
}
