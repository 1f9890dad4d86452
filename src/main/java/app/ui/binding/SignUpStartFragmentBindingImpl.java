/*
 * Implements the sign-up start binding. It maps the inflated views, observes the view model's
 * isLoading and isErrorVisible LiveData, and shows or hides progressView and errorView from their
 * values. setViewModel, invalidateAll and the LiveData callbacks record changes as bits in
 * dirtyFlags. executeBindings later reads and clears those bits and updates only the views whose
 * inputs changed. retryButton is mapped by ID but has no bound expression.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.extcam.cameraviewer.R;

import ui.facenotify.FaceEventBindings;

public class SignUpStartFragmentBindingImpl extends SignUpStartFragmentBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Index 3 of the bindings array is reserved for retry_button, which matches the cast of
        // bindings[3] in the constructor. Indices 0 to 2 are filled for the root frame and the two
        // LinearLayouts.
        sViewsWithIds.put(R.id.retry_button, 3);
    }
    // views
    @NonNull
    private final FrameLayout rootFrame;

    // 0x1: form loading progress, 0x2: error visibility, 0x4: view model, 0x8: rebind everything
    private long dirtyFlags = -1L;

    public SignUpStartFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the size of the bindings array, indices 0 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private SignUpStartFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observable local fields: slots 0 and 1, which executeBindings fills
        // through updateLiveDataRegistration.
        super(bindingComponent, root, 2
                , (LinearLayout) bindings[1]
                , (LinearLayout) bindings[2]
                , (Button) bindings[3]

        );
        // The tags used while mapping views are cleared once the views have been captured.
        this.errorView.setTag(null);
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.progressView.setTag(null);
        setRootTag(root);
        // Sets dirtyFlags to 0x8 so the first pass evaluates both expressions, even before a view
        // model is set.
        invalidateAll();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the viewModel variable is accepted. Any other id returns false, so the caller can
        // tell the variable was not handled here.
        if (com.zentarix.client.BR.viewModel == variableId) {
            setViewModel((com.zentarix.client.ui.signup.SignUpViewModel) variable);
        } else {
            return false;
        }
        return true;
    }


    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x8 already matches both masks in executeBindings,
            // so any other pending bits would add nothing.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Both the initial -1L and any set bit count as pending.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 for isLoading and 1 for
        // isErrorVisible. Any other slot is ignored.
        switch (localFieldId) {
            case 0: {
                return onChangeFormLoadingProgress((LiveData<Boolean>) object, fieldId);
            }
            case 1: {
                return onChangeIsErrorVisible((LiveData<Boolean>) object, fieldId);
            }
        }
        return false;
    }

    private boolean onChangeFormLoadingProgress(LiveData<Boolean> FormLoadingProgress, int fieldId) {
        // Only fieldId 0 sets the loading bit; any other id leaves the flags unchanged and returns
        // false, so no rebind follows.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeIsErrorVisible(LiveData<Boolean> IsErrorVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.zentarix.client.ui.signup.SignUpViewModel Model) {
        this.viewModel = Model;
        synchronized (this) {
            // 0x4 falls within both 0xd and 0xe, so a new view model makes the next pass re-read
            // both LiveData objects.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a change that arrives during
            // this pass sets bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelIsErrorVisibleGetValue = false;
        com.zentarix.client.ui.signup.SignUpViewModel viewModel = this.viewModel;
        LiveData<Boolean> viewModelIsLoading1 = null;
        LiveData<Boolean> viewModelIsErrorVisible = null;
        Boolean viewModelIsLoadingGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelIsLoadingGetValue = false;

        // 0xd covers bits 0x1, 0x4 and 0x8, and 0xe covers 0x2, 0x4 and 0x8. If only isLoading
        // changed, the flags are 0x1: 0x1 & 0xd is nonzero and 0x1 & 0xe is zero, so only
        // progressView is updated.
        if ((dirtyFlags & 0xfL) != 0) {


            if ((dirtyFlags & 0xdL) != 0) {

                if (viewModel != null) {
                    // read viewModel.isLoading()
                    viewModelIsLoading1 = viewModel.isLoading();
                } else {
                    viewModelIsLoading1 = null;
                }
                // Moves observation slot 0 to the current LiveData, or clears it when null, so
                // later value changes come back through onFieldChange with localFieldId 0.
                updateLiveDataRegistration(0, viewModelIsLoading1);


                viewModelIsLoadingGetValue = viewModelIsLoading1 != null ? viewModelIsLoading1.getValue() : null;
                // safeUnbox turns a null Boolean into false, whether the null comes from the view
                // model, the LiveData or its value.
                androidxDatabindingViewDataBindingSafeUnboxViewModelIsLoadingGetValue = ViewDataBinding.safeUnbox(viewModelIsLoadingGetValue);
            }
            if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    // read viewModel.isErrorVisible()
                    viewModelIsErrorVisible = viewModel.isErrorVisible();
                } else {
                    viewModelIsErrorVisible = null;
                }
                updateLiveDataRegistration(1, viewModelIsErrorVisible);


                // The Boolean variable from the loading block is reused here for the error value;
                // the loading boolean was already unboxed above.
                viewModelIsLoadingGetValue = viewModelIsErrorVisible != null ? viewModelIsErrorVisible.getValue() : null;
                androidxDatabindingViewDataBindingSafeUnboxViewModelIsErrorVisibleGetValue = ViewDataBinding.safeUnbox(viewModelIsLoadingGetValue);
            }
        }
        // Uses the same mask as the read above, so errorView is touched only when its value was
        // recomputed in this pass.
        if ((dirtyFlags & 0xeL) != 0) {

            this.errorView.setVisibility(FaceEventBindings.visibilityOf(androidxDatabindingViewDataBindingSafeUnboxViewModelIsErrorVisibleGetValue));
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.progressView.setVisibility(FaceEventBindings.visibilityOf(androidxDatabindingViewDataBindingSafeUnboxViewModelIsLoadingGetValue));
        }
    }
}
