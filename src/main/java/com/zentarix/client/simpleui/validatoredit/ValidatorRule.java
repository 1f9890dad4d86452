package com.zentarix.client.simpleui.validatoredit;

/**
 * A local text check that also gives a helper text and a minimum delay.
 */
public interface ValidatorRule {

    boolean isValid(CharSequence text);

    CharSequence getHelperText(ValidatorViewPromptItem item);

    long getMinDelay();
}
