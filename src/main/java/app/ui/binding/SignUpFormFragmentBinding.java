/*
 * Abstract data-binding holder for the sign_up_form_fragment layout, exposing one SimpleUiList as
 * signUpForm. The three-argument inflate supplies the default component. The deprecated
 * four-argument form passes the layout id to ViewDataBinding.inflateInternal, which returns the
 * binding for the inflated views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.extcam.cameraviewer.R;
import com.zentarix.client.simpleui.SimpleUiList;

public abstract class SignUpFormFragmentBinding extends ViewDataBinding {
  @NonNull
  public final SimpleUiList signUpForm;

  /**
   * The subclass resolves the list view and passes it here, along with the component, root and
   * local field count that go to ViewDataBinding.
   */
  protected SignUpFormFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SimpleUiList signUpForm) {
    super(_bindingComponent, _root, _localFieldCount);
    this.signUpForm = signUpForm;
  }

  @NonNull
  public static SignUpFormFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form, passing the component from DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SignUpFormFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.sign_up_form_fragment, root, attachToRoot, component);
  }
}
