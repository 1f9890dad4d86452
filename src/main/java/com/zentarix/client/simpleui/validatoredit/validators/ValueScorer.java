/*
 * Scores how well a source text fits a value of type T.
 */
package com.zentarix.client.simpleui.validatoredit.validators;

public interface ValueScorer<T> {

    int score(CharSequence source, T valueToCompare);
}
