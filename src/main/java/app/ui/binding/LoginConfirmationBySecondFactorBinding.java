/*
 * Defines the data-binding holder for the second-factor code screen: four views plus a
 * LoginViewModel slot that a subclass fills in and observes. The static inflate methods load the
 * layout through ViewDataBinding.inflateInternal, which decides the concrete class. Callers then
 * set the view model to start binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.extcam.cameraviewer.R;
import com.zentarix.client.simpleui.views.EnterCodeWidget;
import com.zentarix.client.ui.signin.LoginViewModel;

public abstract class LoginConfirmationBySecondFactorBinding extends ViewDataBinding {

  public final TextView accountName;

  public final EnterCodeWidget codeWidget;

  public final TextView resendCode;

  public final TextView resendCodeAvailableIn;

  protected LoginViewModel viewModel;

  /**
   * _localFieldCount tells the base class how many observable fields the subclass will register.
   */
  protected LoginConfirmationBySecondFactorBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView accountName, EnterCodeWidget codeWidget, TextView resendCode,
      TextView resendCodeAvailableIn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountName = accountName;
    this.codeWidget = codeWidget;
    this.resendCode = resendCode;
    this.resendCodeAvailableIn = resendCodeAvailableIn;
  }

  public static LoginConfirmationBySecondFactorBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // This overload passes DataBindingUtil's default component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LoginConfirmationBySecondFactorBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // The layout id fixed here decides which generated binding inflateInternal returns.
    return ViewDataBinding.inflateInternal(inflater, R.layout.login_confirmation_by_second_factor, root, attachToRoot, component);
  }

  public abstract void setViewModel(LoginViewModel viewModel);
}
