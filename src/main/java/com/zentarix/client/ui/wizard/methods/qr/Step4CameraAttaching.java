/*
 * Runs the last step of the QR camera-adding wizard: while the screen is active it waits for
 * scanner callbacks, and the first result switches it to either a success panel or the error
 * screen. Detection, timeout and failure callbacks are each moved onto the UI thread and end in
 * showAttachResult, which stops tracking and sets the attached flag. Once attached is set,
 * resuming no longer restarts scanning. Both the live button and the back button then leave
 * through attachCamera, which renames the camera if the user edited the name and finishes the
 * wizard.
 */
package com.zentarix.client.ui.wizard.methods.qr;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.extcam.cameraviewer.R;
import com.zentarix.client.utility.PlaceholderStrings;
import com.zentarix.client.utility.UiHelper;
import com.zentarix.sdk.network.data.v4.LedColor;

import app.ui.binding.WizardConnectQrStep4Binding;

import app.wizard.flow.WizardContext;
import app.wizard.flow.WizardNavigator;

import kotlin.text.StringsKt;

import scan.ScanStepActivity;

public final class Step4CameraAttaching extends ScanStepActivity {

    private WizardConnectQrStep4Binding binding;

    /**
     * Флаг - результат подключения (успех или ошибка) уже показан.
     */
    private boolean attached;

    /**
     * Слушатель нажатия на "смотреть с камеры".
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            attachCamera(true);
        }
    };

    /**
     * Обработчик нажатия на кнопку "назад".
     * Если результат подключения уже показан, мастер завершается без перехода в плеер.
     * В противном случае выполняется обычный переход назад.
     */
    @Override
    public void onBackPressed() {
        if (attached) {
            attachCamera(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.write(null);
        // The binding is kept in a field because setupContent and the result handler reach every
        // view through it.
        binding = WizardConnectQrStep4Binding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setWizardTitleRes(R.string.wizard_qr_method_step_4_status_progress_title);
        getStatusStore().setStatus(this, "Добавить камеру - Подключение");
    }

    /**
     * Обработчик паузы.
     */
    @Override
    protected void onPause() {
        // Scanning is stopped on every pause and restarted in onResume only while no result has
        // been shown.
        stopScanning();
        super.onPause();
        log.write("Activity paused");
    }

    /**
     * Обработчик возобновления.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!attached) {
            startScanning();
        }
        log.write("Activity resumed");
    }

    @Override
    protected void setupContent() {
        // Фиксируем размеры обёртки изображения после первой раскладки
        binding.imageWrapper.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the sizes are captured only once,
                        // from the first layout pass.
                        binding.imageWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams)
                                binding.imageWrapper.getLayoutParams();
                        // Copying the measured pixel size and setting the weight to 0 fixes the
                        // wrapper at that size, so it no longer depends on how the remaining
                        // weight is shared.
                        imageLayoutParams.width = binding.imageWrapper.getWidth();
                        imageLayoutParams.height = binding.imageWrapper.getHeight();
                        imageLayoutParams.weight = 0;
                    }
                }
        );

        // The paginator shows step 5 of 6 while connecting; the success branch moves it to 6 of 6.
        Step1TurnOnCamera.showPaginator(this, 5, 6);
        binding.cameraImage.setLedColor(ContextCompat.getColor(this,
                R.color.wizard_scanning_led_color_green));
        // -1 means no LED colour is known, so the hint falls back to the yellow colour's name; any
        // other index is passed to getLedColorName as is.
        int ledColorIndex = getLedColorIndex();
        if (ledColorIndex == -1) {
            ledColorIndex = LedColor.YELLOW.ordinal();
        }
        String colorName = getLedColorName(ledColorIndex);

        binding.connectionHint.setText(
                getString(R.string.wizard_qr_method_step_4_status_progress_message, colorName));
        UiHelper.applyScaledTextShadow(this, binding.liveButton);
        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel hands over to startFallback, the same action the error screen's retry
                // button uses.
                startFallback();
            }
        });
        binding.description.setText(PlaceholderStrings.getString(
                R.string.wizard_qr_method_step_4_status_progress_description, this));
    }

    @Override
    public void onCameraDetected() {
        // Each scanner callback posts its work through runOnUiThread before touching views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log.write("Complete");
                showAttachResult(true);
            }
        });
    }

    @Override
    public void onConnectionTimeout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Timeout and failure are handled identically, and both lead to the error screen.
                log.write("Timeout");
                showAttachResult(false);
            }
        });
    }

    @Override
    public void onConnectionFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log.write("Timeout");
                showAttachResult(false);
            }
        });
    }


    private void attachCamera(boolean toPlayer) {
        WizardContext wizardContext = getWizardContext();
        String cameraName = binding.cameraNameEdit.getText().toString();

        // если пользователь не ввел имя камеры или имя не изменилось, просто завершаем мастер
        if (StringsKt.isBlank(cameraName) || cameraName.equals(wizardContext.getCameraName())) {
            WizardNavigator.finishWizard(this, toPlayer, getCameraMapHolder(),
                    getWizardContext(), getSharedSettings());

        } else {
            WizardNavigator.renameCamera(this, cameraName, toPlayer, getCameraMapHolder(),
                    getSharedSettings(), getWizardContext());
        }
    }

    private void showAttachResult(final boolean isAttachSuccessful) {
        WizardContext wizardContext = getWizardContext();
        // Tracking is stopped on the calling thread before the UI work is posted.
        wizardContext.stopTracking();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAttachSuccessful) {
                    getStatusStore().setStatus(Step4CameraAttaching.this, "Добавить камеру - Камера добавлена");
                    setTitle(R.string.wizard_qr_method_step_4_status_success_title);
                    setActionBarCustomView(R.drawable.vector_check);
                    Step1TurnOnCamera.showPaginator(Step4CameraAttaching.this, 6, 6);
                    WizardContext wizardContext = getWizardContext();
                    String cameraName = wizardContext.getCameraName();

                    // A null or empty stored name is replaced by the camera model's name, so the
                    // field starts with a value the user can edit.
                    if (cameraName == null || cameraName.isEmpty()) {
                        cameraName = wizardContext.getCameraModel().getName();
                    }

                    binding.cameraNameEdit.setText(cameraName);
                    binding.cameraNameEdit.getViewTreeObserver()
                            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (isKeyboardVisible(binding.cameraNameEdit.getRootView())) {
                                        binding.scrollView.fullScroll(View.FOCUS_DOWN);
                                    }
                                }
                            });

                    binding.liveButton.setOnClickListener(retryClickListener);

                    // INVISIBLE rather than GONE keeps the progress layout's space in the layout
                    // while the success layout is shown.
                    binding.statusProgressLayout.setVisibility(View.INVISIBLE);
                    binding.cameraImage.setSuccessIndicatorVisible(true);
                    binding.statusSuccessLayout.setVisibility(View.VISIBLE);
                    binding.liveButton.setVisibility(View.VISIBLE);

                } else {
                    // On failure the error screen is opened; attached is still set, so back here
                    // finishes the wizard and resuming does not rescan.
                    WizardNavigator.startActivity(Step4CameraAttaching.this, StepXError.class);
                }
                attached = true;
            }
        });
    }
}
