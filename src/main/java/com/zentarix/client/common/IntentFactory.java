/*
 * Builds an Android Intent for a caller-supplied Activity through one factory method.
 */
package com.zentarix.client.common;

import android.app.Activity;
import android.content.Intent;

public interface IntentFactory {

    Intent createIntent(Activity activity);
}
