/*
 * Shows the sign-up start screen by binding its layout to a SignUpViewModel, with the view
 * lifecycle as the binding's owner, so bound LiveData updates only while the view exists. The
 * retry button asks the view model to request updates again.
 */
package com.zentarix.client.ui.signup.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.SignUpStartFragmentBinding
import com.zentarix.client.ui.signup.SignUpViewModel
import com.zentarix.client.ui.signup.SignUpViewModelFactory

class SignUpFormStartFragment : Fragment() {

    private lateinit var signUpViewModel: SignUpViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to this fragment, so it is a separate instance from the one SignUpFormFragment
        // creates for itself.
        signUpViewModel = ViewModelProvider(this, SignUpViewModelFactory())
            .get(SignUpViewModel::class.java)
        val binding = SignUpStartFragmentBinding.inflate(inflater, container, false).also {
            it.lifecycleOwner = viewLifecycleOwner
            it.setViewModel(signUpViewModel)
            it.retryButton.setOnClickListener { signUpViewModel.requestUpdates() }
        }
        return  binding.root
    }
}
