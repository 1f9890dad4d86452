/*
 * Defines the data-binding holder for the password sign-in layout: a login button item, two input
 * items, three text views and a plain stub view, plus a LoginViewModel slot. inflate loads the
 * layout through ViewDataBinding.inflateInternal, which picks the concrete subclass. That subclass
 * supplies setViewModel and the observer wiring.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.signin.LoginViewModel;
import com.zentarix.client.widget.InputItem;
import com.zentarix.client.widget.SettingsItem;

public abstract class LoginViaPasswordBinding extends ViewDataBinding {

  public final SettingsItem btnLogin;

  public final TextView cloudDescription;

  public final InputItem edtLogin;

  public final InputItem edtPasswd;

  public final TextView lnkRemindPasswd;

  public final TextView loginBlockedBy;

  public final View stub;

  protected LoginViewModel viewModel;

  /**
   * The subclass has already found the views; this constructor only stores them.
   */
  protected LoginViaPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SettingsItem btnLogin, TextView cloudDescription, InputItem edtLogin, InputItem edtPasswd,
      TextView lnkRemindPasswd, TextView loginBlockedBy, View stub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.cloudDescription = cloudDescription;
    this.edtLogin = edtLogin;
    this.edtPasswd = edtPasswd;
    this.lnkRemindPasswd = lnkRemindPasswd;
    this.loginBlockedBy = loginBlockedBy;
    this.stub = stub;
  }

  public static LoginViaPasswordBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Passes DataBindingUtil's default component so that callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LoginViaPasswordBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // The layout id fixed here decides which generated binding inflateInternal returns.
    return ViewDataBinding.inflateInternal(inflater, R.layout.login_via_password_fragment, root, attachToRoot, component);
  }

  public abstract void setViewModel(LoginViewModel viewModel);
}
