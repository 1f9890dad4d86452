/*
 * Data binding for the two-factor login screen that keeps the login and password inputs, the
 * proceed button and a resend-blocked notice in step with a LoginViewModel. Setting the view
 * model, or a change in any of its five LiveData values, sets a bit in mDirtyFlags and requests a
 * rebind. executeBindings then takes a snapshot of the bits, re-reads only the values whose bits
 * are set, re-registers those LiveData in slots 0 to 4 and pushes the results to the views. Text
 * edits travel the other way, through two reusable listener objects that forward to the view
 * model's change handlers.
 */
package app.ui.binding;

import androidx.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.signin.LoginViewModel;
import com.zentarix.client.widget.InputItem;
import com.zentarix.client.widget.SettingsItem;

import androidx.databinding.adapters.TextViewBindingAdapter;
import ui.facenotify.FaceEventBindings;

public class LoginTwoFactorBinding extends LoginViaPasswordBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 5 to 7 are found by id, slot 0 is the root and slots 1 to 4 are found by binding
        // tag, which adds up to the 8 entries mapBindings is asked for.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lnkRemindPasswd, 5);
        sViewsWithIds.put(R.id.stub, 6);
        sViewsWithIds.put(R.id.cloud_description, 7);
    }
    // views
    private final LinearLayout rootLayout;
    // listeners
    private LoginInputListener loginListener;
    private PasswordInputListener passwordListener;

    public LoginTwoFactorBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private LoginTwoFactorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of LiveData slots; it matches ids 0 to 4 in onFieldChange and in the
        // updateLiveDataRegistration calls.
        super(bindingComponent, root, 5
                , (SettingsItem) bindings[3]
                , (TextView) bindings[7]
                , (InputItem) bindings[1]
                , (InputItem) bindings[2]
                , (TextView) bindings[5]
                , (TextView) bindings[4]
                , (View) bindings[6]
        );
        this.btnLogin.setTag(null);
        this.edtLogin.setTag(null);
        this.edtPasswd.setTag(null);
        this.loginBlockedBy.setTag(null);
        // Slot 0 is the root LinearLayout; its tag is cleared and setRootTag marks the root as
        // belonging to this binding.
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Starts with the full-refresh bit, so the first pass reads every value even before any
        // view model is set.
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the viewModel variable is accepted and any other id returns false; a value that is
        // not a LoginViewModel fails the cast.
        if (com.zentarix.client.BR.viewModel == variableId) {
            setViewModel((com.zentarix.client.ui.signin.LoginViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. 0x40 is part of every mask in executeBindings(), so the next pass
            // recomputes and reapplies everything.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }
    // LiveData listener methods
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration in executeBindings(). An unknown id
        // returns false, so no rebind is scheduled.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelResendCounter((LiveData<String>) object, fieldId);
            case 1 :
                return onChangeViewModelLogin((LiveData<String>) object, fieldId);
            case 2 :
                return onChangeViewModelIsCodeResendAvailable((LiveData<Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelPassword((LiveData<String>) object, fieldId);
            case 4 :
                return onChangeViewModelIsAuthProceedEnabled((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the LiveData value itself changed. Bit 0x1 then selects only the
     * resend-counter text branch on the next pass. The four handlers below follow the same pattern
     * with bits 0x2, 0x4, 0x8 and 0x10.
     */
    private boolean onChangeViewModelResendCounter(LiveData<String> ViewModelResendCounter, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLogin(LiveData<String> ViewModelLogin, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsCodeResendAvailable(LiveData<Boolean> ViewModelIsCodeResendAvailable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPassword(LiveData<String> ViewModelPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 falls only inside the 0x70 mask, so a change here refreshes just the proceed
     * button's enabled state.
     */
    private boolean onChangeViewModelIsAuthProceedEnabled(LiveData<Boolean> ViewModelIsAuthProceedEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    @Override
    public void setViewModel(LoginViewModel ViewModel) {
        // The new model sets 0x20, which every mask in executeBindings() includes. The next pass therefore
        // re-reads all values and replaces every LiveData registration, even when the model is
        // null.
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits under the lock. A LiveData change that arrives during this
        // pass sets new bits and triggers another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelResendCounterGetValue = null;
        LiveData<String> viewModelResendCounter = null;
        LiveData<String> viewModelLogin = null;
        LiveData<Boolean> viewModelIsCodeResendAvailable = null;
        LiveData<String> viewModelPassword = null;
        LoginViewModel viewModel = this.viewModel;
        String stringFormatViewModelResendCounterJa = null;
        LiveData<Boolean> viewModelIsAuthProceedEnabled = null;
        String viewModelLoginGetValue = null;
        Boolean viewModelIsCodeResendAvailableGetValue = null;
        boolean notViewModelIsCodeResendAvailable = false;
        String viewModelPasswordGetValue = null;
        boolean viewModelIsLoginEnabled = false;
        LoginInputListener viewModelLoginChanged = null;
        PasswordInputListener viewModelPasswordChanged = null;
        Boolean viewModelIsAuthProceedEnabledGetValue = null;
        boolean viewModelIsAuthProceedEnabledGetValueInt10 = false;

        // 0x7f covers all seven bits, so the reading block runs whenever anything is dirty. Each
        // inner mask is one LiveData bit plus 0x20 (model replaced) and 0x40 (full refresh).
        if ((dirtyFlags & 0x7fL) != 0) {
        if ((dirtyFlags & 0x61L) != 0) {
            if (viewModel != null) {
                viewModelResendCounter = viewModel.getCounter();
            }
            // Registers even when the LiveData is null, which detaches this slot from the previous
            // model's LiveData.
            updateLiveDataRegistration(0, viewModelResendCounter);

            if (viewModelResendCounter != null) {
                viewModelResendCounterGetValue = viewModelResendCounter.getValue();
            }
            // The counter value is passed as the format argument of
            // two_fa_send_blocked_login_screen even when it is null.
            stringFormatViewModelResendCounterJa = this.loginBlockedBy.getResources().getString(R.string.two_fa_send_blocked_login_screen, viewModelResendCounterGetValue);
        }
            // Bits 0x20 and 0x40 mean the model object changed or everything was invalidated. Only
            // then are the login-enabled state and the text listeners recomputed, because these
            // depend on the model itself and not on a LiveData.
            if ((dirtyFlags & 0x60L) != 0) {
                if (viewModel != null) {
                    // read viewModel.isLoginFlow()
                    viewModelIsLoginEnabled = viewModel.isLoginFlow();
                    // read viewModel::loginChanged
                    if (loginListener == null) {
                        // Created on first use and reused for every later model, so the same
                        // object is rebound after a model swap instead of a new one being
                        // allocated.
                        loginListener = new LoginInputListener();
                    }
                    viewModelLoginChanged = loginListener.bindViewModel(viewModel);
                    // read viewModel::passwordChanged
                    if (passwordListener == null) {
                        passwordListener = new PasswordInputListener();
                    }
                    viewModelPasswordChanged = passwordListener.bindViewModel(viewModel);
                }
            }
        if ((dirtyFlags & 0x62L) != 0) {
            if (viewModel != null) {
                viewModelLogin = viewModel.getLogin();
            }
            updateLiveDataRegistration(1, viewModelLogin);

            if (viewModelLogin != null) {
                viewModelLoginGetValue = viewModelLogin.getValue();
            }
        }
        if ((dirtyFlags & 0x64L) != 0) {
            if (viewModel != null) {
                viewModelIsCodeResendAvailable = viewModel.getResendEnabled();
            }
            updateLiveDataRegistration(2, viewModelIsCodeResendAvailable);

            if (viewModelIsCodeResendAvailable != null) {
                viewModelIsCodeResendAvailableGetValue = viewModelIsCodeResendAvailable.getValue();
            }
            // safeUnbox turns a null value into false, so with no value the flag passed to
            // visibilityOf is true; a value of true gives false.
            notViewModelIsCodeResendAvailable = ViewDataBinding.safeUnbox(!ViewDataBinding.safeUnbox(viewModelIsCodeResendAvailableGetValue));
        }
        if ((dirtyFlags & 0x68L) != 0) {
            if (viewModel != null) {
                viewModelPassword = viewModel.getPassword();
            }
            updateLiveDataRegistration(3, viewModelPassword);

            if (viewModelPassword != null) {
                viewModelPasswordGetValue = viewModelPassword.getValue();
            }
        }
        if ((dirtyFlags & 0x70L) != 0) {
            if (viewModel != null) {
                viewModelIsAuthProceedEnabled = viewModel.getLoginEnabled();
            }
            updateLiveDataRegistration(4, viewModelIsAuthProceedEnabled);

            if (viewModelIsAuthProceedEnabled != null) {
                viewModelIsAuthProceedEnabledGetValue = viewModelIsAuthProceedEnabled.getValue();
            }
            // A null value maps to false, which leaves the proceed button disabled.
            viewModelIsAuthProceedEnabledGetValueInt10 = ViewDataBinding.safeUnbox(viewModelIsAuthProceedEnabledGetValue);
        }
        }
        // The writes use the same masks that guarded the reads, so a view is touched only when the
        // values it shows were re-read in this pass.
        if ((dirtyFlags & 0x70L) != 0) {
            SettingsItem.setItemEnabled(this.btnLogin, viewModelIsAuthProceedEnabledGetValueInt10);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            // Example: a new value in the login LiveData sets flags to 0x2, and 0x2 & 0x62 is
            // nonzero, so only the login field's text is reset.
            InputItem.setTextSafely(this.edtLogin, viewModelLoginGetValue);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            // With no model, viewModelIsLoginEnabled stays false and both listeners stay null, so
            // the login input is disabled and both watchers receive null.
            InputItem.setItemEnabled(this.edtLogin, viewModelIsLoginEnabled);
            InputItem.bindTextWatcher(this.edtLogin, (InputItem.TextChangeListener) viewModelLoginChanged, (androidx.databinding.InverseBindingListener) null);
            InputItem.bindTextWatcher(this.edtPasswd, (InputItem.TextChangeListener) viewModelPasswordChanged, (androidx.databinding.InverseBindingListener) null);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            InputItem.setTextSafely(this.edtPasswd, viewModelPasswordGetValue);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            TextViewBindingAdapter.setText(this.loginBlockedBy, stringFormatViewModelResendCounterJa);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            // The notice's visibility follows the negated resend flag, separately from its text,
            // which follows the counter.
            this.loginBlockedBy.setVisibility(FaceEventBindings.visibilityOf(notViewModelIsCodeResendAvailable));
        }
    }
    // Listener Stub Implementations
    public static class PasswordInputListener implements InputItem.TextChangeListener{
        private LoginViewModel value;
        /**
         * Stores the model and returns itself only when the model is non-null, so executeBindings
         * hands bindTextWatcher either a bound listener or null.
         */
        public PasswordInputListener bindViewModel(LoginViewModel value) {
            this.value = value;
            return (value == null) ? null : this;
        }
        @Override
        public void onTextChanged(String text){
            // Forwards each password edit to onPasswordChanged of the model bound most recently.
            this.value.onPasswordChanged(text);
        }
    }
    public static class LoginInputListener implements InputItem.TextChangeListener{
        private LoginViewModel value;
        public LoginInputListener bindViewModel(LoginViewModel value) {
            this.value = value;
            return (value == null) ? null : this;
        }
        @Override
        public void onTextChanged(String text){
            // Forwards each login edit to onLoginChanged of the model bound most recently.
            this.value.onLoginChanged(text);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.resendCounter
        flag 1 (0x2L): viewModel.login
        flag 2 (0x4L): viewModel.isCodeResendAvailable
        flag 3 (0x8L): viewModel.password
        flag 4 (0x10L): viewModel.isAuthProceedEnabled
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/
}
