/*
 * Turns LiveData changes on a LoginViewModel into updates of the second-factor code views. Each
 * source has a dirty bit: 1 resend availability, 2 displayed user name, 4 resend counter, 8
 * entered code, 16 the view model itself, 32 full refresh. onFieldChange and setViewModel set bits
 * and ask for a rebind. executeBindings later takes and clears the bits under the object lock,
 * registers the observers again and writes only the affected views. Clicks on resendCode and edits
 * in the code widget go back to the model.
 */
package app.ui.binding;

import androidx.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import callback.OnClickListener;
import com.extcam.cameraviewer.R;
import com.zentarix.client.simpleui.views.EnterCodeWidget;
import com.zentarix.client.simpleui.views.EnterCodeWidgetKt;
import ui.facenotify.FaceEventBindings;
import com.zentarix.client.ui.signin.LoginViewModel;

public class LoginConfirmationBySecondFactorBindingImpl extends LoginConfirmationBySecondFactorBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final LinearLayout mboundView0;
    private final android.view.View.OnClickListener mCallback1;
    private CodeEnteredListener mViewModelOnCodeChangedListener;
    /**
     * Holds the pending updates as bits. Every read and write happens inside synchronized(this),
     * because observers and setViewModel can set bits while a binding pass is taking them.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public LoginConfirmationBySecondFactorBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a five-slot array: index 0 is the LinearLayout root, and indexes 1 to
        // 4 are the four views passed to the superclass constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private LoginConfirmationBySecondFactorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of LiveData slots registered later, local ids 0 to 3.
        super(bindingComponent, root, 4, (TextView) bindings[1], (EnterCodeWidget) bindings[2], (TextView) bindings[3], (TextView) bindings[4]);
        mDirtyFlags = -1;
        // Clears the tags used to find the views during mapping, so they do not stay on the views.
        this.accountName.setTag(null);
        this.codeWidget.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.resendCode.setTag(null);
        this.resendCodeAvailableIn.setTag(null);
        setRootTag(root);
        // There is one click callback, with source id 1; onClick ignores the id, so the callback
        // only suits resendCode.
        mCallback1 = new OnClickListener(this, 1);
        // Marks everything dirty so that the first executeBindings writes every view.
        invalidateAll();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the viewModel variable is accepted; any other id returns false so the caller knows
        // it was not handled.
        if (com.zentarix.client.BR.viewModel == variableId) {
            setViewModel((com.zentarix.client.ui.signin.LoginViewModel) variable);
        } else {
            return false;
        }
        return true;
    }


    public void invalidateAll() {
        synchronized (this) {
            // 32 is the full-refresh bit, and every mask tested in executeBindings includes it, so
            // all views are written again.
            mDirtyFlags = 32;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration: 0 resend availability, 1
        // user name, 2 resend counter, 3 code. Unknown slots report no change.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelIsCodeResendAvailable((LiveData<Boolean>) object, fieldId);
            case 1:
                return onChangeViewModelDisplayedTwoFaUserName((LiveData<String>) object, fieldId);
            case 2:
                return onChangeViewModelResendCounter((LiveData<String>) object, fieldId);
            case 3:
                return onChangeViewModelCode((LiveData<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelIsCodeResendAvailable(LiveData<Boolean> ViewModelIsCodeResendAvailable, int fieldId) {
        // Only fieldId 0, a change to the LiveData value itself, sets bit 1 and returns true so
        // that a rebind follows; other field ids are ignored.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelDisplayedTwoFaUserName(LiveData<String> ViewModelDisplayedTwoFaUserName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelResendCounter(LiveData<String> ViewModelResendCounter, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelCode(LiveData<String> ViewModelCode, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(LoginViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // Bit 16 makes every source be read again from the new model, because every data mask
            // in executeBindings includes 16.
            mDirtyFlags |= 16;
        }
        notifyPropertyChanged(5);
        // This only schedules executeBindings; the views change later.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the bits under the lock means a change that arrives during a
            // pass sets a new bit and causes another pass, so it is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelDisplayedTwoFaUserName = null;
        boolean viewModelIsCodeResendAvailableViewVISIBLEViewVISIBLEGone = false;
        String resendCodeAvailableInAndroidStringTwoFaSendBlockedTwoScreenViewModelResendCount = null;
        String viewModelResendCount = null;
        LoginViewModel viewModel = this.viewModel;
        boolean viewModelIsCodeResendAvailableViewGONEViewGONEVisible = false;
        CodeEnteredListener viewModelOnCodeChangedListener = null;
        String viewModelCode = null;
        LiveData<Boolean> viewModelIsCodeResendAvailable = null;
        Boolean viewModelIsCodeResendAvailableGetValue = null;
        LiveData<String> viewModelDisplayedTwoFaUserName1 = null;
        LiveData<String> viewModelResendCount2 = null;
        LiveData<String> viewModelCode2 = null;

        // 63 covers all six bits; if none is set, no LiveData is read and no view is touched.
        if ((dirtyFlags & 63L) != 0) {


            // 49 is 32|16|1, so the resend flag is read again on a full refresh, a new model or a
            // change to its LiveData. For example, dirtyFlags 4 (counter only) gives 4 & 49 = 0,
            // and this block is skipped.
            if ((dirtyFlags & 49L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isCodeResendAvailable
                        viewModelIsCodeResendAvailable = viewModel.getResendEnabled();
                    }
                    // Registering slot 0 again on each pass keeps onFieldChange tied to the
                    // current model's LiveData.
                    updateLiveDataRegistration(0, viewModelIsCodeResendAvailable);


                    if (viewModelIsCodeResendAvailable != null) {
                        // read viewModel.isCodeResendAvailable.getValue()
                        viewModelIsCodeResendAvailableGetValue = viewModelIsCodeResendAvailable.getValue();
                    }

                // safeUnbox turns a null Boolean into false, so with no model or no value yet, the
                // resend link gets false and the countdown text gets true.
                viewModelIsCodeResendAvailableViewVISIBLEViewVISIBLEGone = ViewDataBinding.safeUnbox(viewModelIsCodeResendAvailableGetValue);

                // This is always the negation of the flag above, so the two views never get the
                // same flag.
                viewModelIsCodeResendAvailableViewGONEViewGONEVisible = ViewDataBinding.safeUnbox(!viewModelIsCodeResendAvailableViewVISIBLEViewVISIBLEGone);
            }

            // 48 is 32|16, because the listener depends only on which model is bound; with a null
            // model the listener stays null.
            if ((dirtyFlags & 48L) != 0 && viewModel != null) {
                    // The wrapper is created once and pointed at each new model, so the widget
                    // always gets the same listener object.
                    CodeEnteredListener codeChangedListener = mViewModelOnCodeChangedListener;
                    if (codeChangedListener == null) {
                        // the listener is created once and reused
                        codeChangedListener = new CodeEnteredListener();
                        mViewModelOnCodeChangedListener = codeChangedListener;
                    }
                    viewModelOnCodeChangedListener = codeChangedListener.setValue(viewModel);
            }

            // 50 is 32|16|2: the user name is read again only on a refresh, a new model or a
            // change to its LiveData.
            if ((dirtyFlags & 50L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.displayedTwoFaUserName
                        viewModelDisplayedTwoFaUserName1 = viewModel.getTwoFaMethod();
                    }
                    updateLiveDataRegistration(1, viewModelDisplayedTwoFaUserName1);


                    if (viewModelDisplayedTwoFaUserName1 != null) {
                        // read viewModel.displayedTwoFaUserName.getValue()
                        viewModelDisplayedTwoFaUserName = viewModelDisplayedTwoFaUserName1.getValue();
                    }
            }
            if ((dirtyFlags & 52L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.resendCounter
                        viewModelResendCount2 = viewModel.getCounter();
                    }
                    updateLiveDataRegistration(2, viewModelResendCount2);


                    if (viewModelResendCount2 != null) {
                        // read viewModel.resendCounter.getValue()
                        viewModelResendCount = viewModelResendCount2.getValue();
                    }

                // The counter value is formatted into a resource string whenever bit 4, 16 or 32
                // is set, even when no model is bound.
                resendCodeAvailableInAndroidStringTwoFaSendBlockedTwoScreenViewModelResendCount = resendCodeAvailableIn.getResources().getString(R.string.two_fa_send_blocked_two_screen, viewModelResendCount);
            }
            if ((dirtyFlags & 56L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.code
                        viewModelCode2 = viewModel.getCode();
                    }
                    updateLiveDataRegistration(3, viewModelCode2);


                    if (viewModelCode2 != null) {
                        // read viewModel.code.getValue()
                        viewModelCode = viewModelCode2.getValue();
                    }
            }
        }
        // Views are written after all the reads, and each write uses the same mask as its read, so
        // views that are not affected keep their state.
        if ((dirtyFlags & 50L) != 0) {

            TextViewBindingAdapter.setText(this.accountName, viewModelDisplayedTwoFaUserName);
        }
        if ((dirtyFlags & 56L) != 0) {

            EnterCodeWidgetKt.setCodeIfChanged(this.codeWidget, viewModelCode);
        }
        if ((dirtyFlags & 48L) != 0) {

            EnterCodeWidgetKt.bindCodeChangedListener(this.codeWidget, viewModelOnCodeChangedListener, null);
        }
        if ((dirtyFlags & 32L) != 0) {

            // This runs only on a full refresh (bit 32). The callback reads this.viewModel at
            // click time, so changing models needs no new listener.
            this.resendCode.setOnClickListener(this.mCallback1);
        }
        if ((dirtyFlags & 49L) != 0) {

            // Both visibilities come from one flag and its negation, so the two views always get
            // opposite values.
            this.resendCode.setVisibility(FaceEventBindings.visibilityOf(viewModelIsCodeResendAvailableViewVISIBLEViewVISIBLEGone));
            this.resendCodeAvailableIn.setVisibility(FaceEventBindings.visibilityOf(viewModelIsCodeResendAvailableViewGONEViewGONEVisible));
        }
        if ((dirtyFlags & 52L) != 0) {

            TextViewBindingAdapter.setText(this.resendCodeAvailableIn, resendCodeAvailableInAndroidStringTwoFaSendBlockedTwoScreenViewModelResendCount);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // The model is read at click time; if none is bound, the click does nothing.
        LoginViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = (viewModel != null);
        if (viewModelJavaLangObjectNull) {


            viewModel.resendCode();
        }
    }
    /**
     * Passes each code change from EnterCodeWidget to the bound model's onCodeChanged.
     */
    public static class CodeEnteredListener implements com.zentarix.client.simpleui.views.EnterCodeWidget.OnCodeChangedListener {
        private LoginViewModel value;

        @Override
        public void onCodeChanged(String code) {
            this.value.onCodeChanged(code);
        }

        /**
         * Returns null for a null model, so the caller passes no listener rather than one with
         * nothing to send to.
         */
        public CodeEnteredListener setValue(LoginViewModel value) {
            this.value = value;
            if (value == null) {
                return null;
            }
            return this;
        }

    }
}
