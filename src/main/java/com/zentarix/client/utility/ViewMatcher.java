package com.zentarix.client.utility;

import android.view.View;

/**
 * Declares a single test that decides whether a given View matches.
 */
public interface ViewMatcher
{
    boolean matches(View view);
}
