/*
 * Supplies the placeholder, error and helper texts that a validating input shows. `getHelperText`
 * may build its text from the current input, a prompt item and the state of a network check, and
 * any of these may be null. `ValidatorHelperDefaults` lets a caller leave out the prompt item or
 * network state by setting bits in a mask.
 */
package com.zentarix.client.simpleui.validatoredit;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zentarix.sdk.network.networkcall.NetworkCallState;

public interface ValidatorHelper {

    CharSequence getPlaceholder(Context context);

    CharSequence getErrorText(Context context);

    CharSequence getHelperText(
        Context context,
        @Nullable CharSequence currentText,
        @Nullable ValidatorViewPromptItem promptItem,
        @Nullable NetworkCallState<Boolean> networkCallState
    );

    /**
     * Static bridge that fills in null for arguments a caller leaves out, chosen by bits in a
     * mask.
     */
    final class ValidatorHelperDefaults {

        /**
         * Bit 4 resets `promptItem` and bit 8 resets `networkCallState`; for example, mask 12 (4 +
         * 8) calls through with both as null, and mask 0 passes every argument as given. Other
         * bits leave the arguments unchanged. A non-null `object` always throws before the mask is
         * read.
         */
        public static CharSequence getHelperText(
            ValidatorHelper $this,
            Context context,
            CharSequence currentText,
            ValidatorViewPromptItem promptItem,
            @Nullable NetworkCallState networkCallState,
            int mask,
            Object object
        ) {
            if (object != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getHelperText");
            }
            if ((mask & 4) != 0) {
                promptItem = null;
            }
            if ((mask & 8) != 0) {
                networkCallState = null;
            }
            return $this.getHelperText(context, currentText, promptItem, networkCallState);
        }
    }
}
