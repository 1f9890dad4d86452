/*
 * Asks for the password of one Wi-Fi access point and returns it to the hosting activity.
 * newInstance packs the access point as JSON, plus an optional list of forbidden characters, into
 * the fragment arguments. onCreateView reads them back, shows the SSID and wires the cancel, OK
 * and show-password controls. Only when forbidden characters were given does it attach a
 * PasswordTextWatcher, which flags those characters and blocks OK. Pressing OK passes the point
 * and the typed text to the activity if it implements AccessPointListener, then dismisses the
 * dialog.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.extcam.cameraviewer.R
import com.zentarix.sdk.network.data.v5.WifiAccessPoint
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import app.ui.binding.WirelessNetworkKeyFormBinding
import wifi.AccessPointListener

class WifiPasswordEnterDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = WirelessNetworkKeyFormBinding.inflate(inflater, container, false)
        binding.checkbox.setOnCheckedChangeListener { _, isChecked: Boolean ->
            onShowPasswordToggled(binding, isChecked)
        }

        val jsonWifiPoint = requireArguments().getString(POINT_KEY)
        // Both !! assume the arguments came from newInstance, which always stores POINT_KEY; a
        // missing key or a null result from fromJson throws NullPointerException.
        val accessPoint = ZentarixNetworkSdk.fromJson(jsonWifiPoint!!, WifiAccessPoint::class.java)!!
        binding.titleLabel.text = accessPoint.ssid

        binding.cancelButton.setOnClickListener { dismiss() }
        binding.okButton.setOnClickListener {
            onSaveClick(this, accessPoint, binding)
        }
        val forbiddenChars = requireArguments().getCharArray(ARG_FORBIDDEN_CHARS)
        // A null list in newInstance leaves the key absent, so no watcher is attached and every
        // character is accepted; an empty list attaches a watcher that never reports an error.
        if (forbiddenChars != null) {
            binding.secretField.addTextChangedListener(
                PasswordTextWatcher(
                    binding,
                    this,
                    forbiddenChars,
                )
            )
        }

        return binding.rootView
    }

    override fun onStart() {
        super.onStart()
        // Widens the dialog window to the full width while keeping its height sized to the
        // content; this runs in onStart, after the superclass call.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    class PasswordTextWatcher(
        private val binding: WirelessNetworkKeyFormBinding,
        private val dialog: WifiPasswordEnterDialog,
        val forbiddenChars: CharArray
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        /**
         * Checks the whole text on every edit, not just the inserted part. Example: with forbidden
         * '#', the text 'ab#c' finds '#', shows the formatted error and disables OK; deleting the
         * '#' clears the error and enables OK again.
         */
        override fun afterTextChanged(s: Editable?) {
            s ?: return
            val firstForbiddenCharOrNull = s.find { forbiddenChars.contains(it) }
            val error = firstForbiddenCharOrNull?.let { char ->
                dialog.getString(R.string.unsupported_char_in_password, char)
            }
            binding.inputLayout.error = error
            binding.okButton.isEnabled = firstForbiddenCharOrNull == null
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            point: WifiAccessPoint,
            forbiddenChars: List<Char>?,
        ): WifiPasswordEnterDialog {
            val dialog = WifiPasswordEnterDialog()

            val args = bundleOf(
                POINT_KEY to ZentarixNetworkSdk.toJson(point)
            )

            forbiddenChars?.toCharArray()?.let {
                args.putCharArray(ARG_FORBIDDEN_CHARS, it)
            }

            dialog.arguments = args

            return dialog
        }

        private const val POINT_KEY = "point"
        private const val ARG_FORBIDDEN_CHARS = "forbidden_chars"

        private fun onSaveClick(
            dialog: WifiPasswordEnterDialog,
            accessPoint: WifiAccessPoint,
            binding: WirelessNetworkKeyFormBinding
        ) {
            // If the activity does not implement AccessPointListener, the password is dropped but
            // the dialog is still dismissed; a null text is sent as an empty string.
            val listener = dialog.activity as? AccessPointListener
            listener?.onNetworkSelected(accessPoint, binding.secretField.text ?: "")
            dialog.dismiss()
        }

        private fun onShowPasswordToggled(binding: WirelessNetworkKeyFormBinding, isChecked: Boolean) {
            // Checked removes the password mask and shows plain text. Unchecked applies it.
            if (isChecked) {
                binding.secretField.transformationMethod = null
            } else {
                binding.secretField.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
    }
}
