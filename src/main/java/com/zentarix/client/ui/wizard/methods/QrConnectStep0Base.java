/*
 * Abstract wizard step that shows its own layout and title, gives subclasses the paginator
 * container to fill through setupPaginatorLayout, and passes taps on the next button to
 * onNextClicked.
 */
package com.zentarix.client.ui.wizard.methods;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.extcam.cameraviewer.R;
import com.zentarix.client.ui.wizard.BaseWizardActivity;
import com.zentarix.client.utility.UiHelper;

public abstract class QrConnectStep0Base extends BaseWizardActivity {

    protected abstract void onNextClicked();

    /**
     * Hook with an empty default, so a subclass may leave the paginator area as the layout defines
     * it.
     */
    protected void setupPaginatorLayout(ViewGroup paginatorWrapper) {
    }

    @Override
    protected void setupContent() {
        // The lookups here need the layout that onCreate sets with setContentView, so
        // setContentView must have run first.
        final TextView next = (TextView) findViewById(R.id.next);
        UiHelper.applyScaledTextShadow(this, next);

        final ViewGroup container = (ViewGroup) findViewById(R.id.paginator_wrapper);
        setupPaginatorLayout(container);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base class does no checks before moving on; each subclass decides what the
                // next tap does.
                onNextClicked();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.info(null);
        setContentView(R.layout.wizard2_connect_qr_step_0);
        setWizardTitleRes(R.string.wizard_qr_method_step_0_title);
        setActionBarSubtitle("Добавить камеру - Проверьте wi-fi");
    }
}
