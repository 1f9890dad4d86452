/*
 * Shows the password sign-in screen. Its layout is bound to a LoginViewModel scoped to the host
 * activity, which handles submitting and reports errors. The line under the form describes the
 * cloud held in the Koin "CloudInfo" store. Tapping that line opens SelectCloudController for a
 * result. When that result is OK, onActivityResult builds a new network SDK, puts it in
 * NetworkSdkHolder and shows a notification for the stored cloud. The view binding exists only
 * between onCreateView and onDestroyView, so every use of binds must fall inside that window.
 */
package com.zentarix.client.ui.signin

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.zentarix.client.common.NetworkSdkConfigurer
import com.zentarix.client.ui.DialogHelper
import com.zentarix.client.ui.TypefaceHelper
import com.zentarix.client.ui.select_cloud.SelectCloudController
import com.zentarix.sdk.network.data.v5.CloudInfo
import com.zentarix.sdk.network.service.ZentarixNetworkSdk
import app.ui.binding.LoginViaPasswordBinding
import app.device.NetworkSdkHolder
import app.device.AppStateHolder
import app.notifications.CloudNotifier
import org.koin.android.ext.android.get
import org.koin.core.qualifier.named

internal class LoginViaPasswordFragment : Fragment() {

    companion object

    private var binding: LoginViaPasswordBinding? = null
    /**
     * This throws if read before onCreateView or after onDestroyView, because binding is null
     * then.
     */
    private val binds
        get() = binding!!
    private val cloudInfoStore by lazy {
        // The value read from this store may be null; onResume and onActivityResult both check for
        // that.
        get<AppStateHolder<CloudInfo>>(named("CloudInfo"), null)
    }
    private val cloudInfoRepository by lazy {
        get<CloudNotifier>(null, null)
    }

    private val viewModel by activityViewModels<LoginViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LoginViaPasswordBinding.inflate(inflater, container, false)
        return binds.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the result of the cloud picker started in setupViews is handled, and only when it
        // is RESULT_OK. Other request codes, and cancelled results, go to the default handler.
        if (requestCode != 39973 || resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        // The SDK taken from Koin is configured again and stored in the holder, so later network
        // calls use the new instance.
        val sdk = get<NetworkSdkConfigurer>(null, null).configure(
            get<ZentarixNetworkSdk>(null, null),
            false
        )
        get<NetworkSdkHolder>(null, null).sdk = sdk
        // If no cloud is stored, no notification is shown.
        cloudInfoStore.value?.let { cloudInfoRepository.showNotification(it) }
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // The store is read again on every resume, so the description updates after returning from
        // the cloud picker.
        val cloudInfo = cloudInfoStore.value

        with(binds.cloudDescription) {
            isVisible = cloudInfo != null
            // When cloudInfo is null the text reads "null  (null" on one line and "null)" on the
            // next, but the view is hidden.
            text = "${cloudInfo?.id}  (${cloudInfo?.idPrefix}\n${cloudInfo?.api4Host})"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun setupViews() {
        binds.lifecycleOwner = viewLifecycleOwner
        binds.setViewModel(viewModel)
        // Null errors are ignored. Each non-null error is shown in one OK dialog, and then the
        // view model is asked to dismiss it.
        viewModel.errorMessage.observe(viewLifecycleOwner) { loginResult ->
            if (loginResult == null) return@observe
            DialogHelper.showOkDialog(requireContext(), loginResult.title, loginResult.body)
            viewModel.dismissErrorMessage()
        }

        binds.btnLogin.setOnClickListener {
            viewModel.submitLogin()
        }

        // Enter logs in when allowed; otherwise the key is consumed
        binds.edtPasswd.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                // Only Enter on key-up is checked. When login runs, the handler returns false, so
                // the event still reaches default handling. Key-down and all other keys also
                // return false.
                if (viewModel.loginEnabled.value == true) {
                    viewModel.submitLogin()
                } else {
                    return@setOnKeyListener true
                }
            }
            false
        }
        binds.btnLogin.setTextGravity(Gravity.CENTER_HORIZONTAL)
        // The button starts in its idle state each time the view is built.
        binds.btnLogin.isLoading = false
        binds.lnkRemindPasswd.typeface = TypefaceHelper.getRegularTypeface(requireContext())
        binds.lnkRemindPasswd.visibility = View.GONE
        // The shown cloud opens the cloud list; onActivityResult applies the chosen one.
        binds.cloudDescription.setOnClickListener {
            startActivityForResult(Intent(requireContext(), SelectCloudController::class.java), 39973)
        }
        binds.stub.visibility = View.VISIBLE
    }
}
