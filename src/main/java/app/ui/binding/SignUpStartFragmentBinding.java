/*
 * Declares the data binding for sign_up_start_fragment. It has three view fields filled by the
 * subclass constructor and a view model slot set through setViewModel. Its inflate overloads go
 * through ViewDataBinding.inflateInternal, which creates the concrete binding class for the
 * layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.extcam.cameraviewer.R;

public abstract class SignUpStartFragmentBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout errorView;

    @NonNull
    public final LinearLayout progressView;

    @NonNull
    public final Button retryButton;

    /**
     * Written by the concrete setViewModel, which also marks bindings dirty; assigning the field
     * directly would skip the rebind.
     */
    protected com.zentarix.client.ui.signup.SignUpViewModel viewModel;

    protected SignUpStartFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout errorView, LinearLayout progressView, Button retryButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.errorView = errorView;
        this.progressView = progressView;
        this.retryButton = retryButton;
    }

    public abstract void setViewModel(@Nullable com.zentarix.client.ui.signup.SignUpViewModel viewModel);

    @NonNull
    public static SignUpStartFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes the default component from DataBindingUtil, which is null unless one has been
        // set.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SignUpStartFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
        // attachToParent is handed to the framework, so here inflateInternal does the attaching,
        // unlike the hand-written addView in the view bindings.
        return ViewDataBinding.inflateInternal(inflater, R.layout.sign_up_start_fragment, parent, attachToParent, bindingComponent);
    }
}
